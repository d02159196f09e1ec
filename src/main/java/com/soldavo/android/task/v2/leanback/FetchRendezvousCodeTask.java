/*
 * Background task that passes its callback handler to CoroutineCompatWSTask and returns the web
 * service's rendezvous token unchanged as the task result.
 */
package com.soldavo.android.task.v2.leanback;

import com.soldavo.android.service.Framework;
import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.CoroutineCompatWSTask;

public class FetchRendezvousCodeTask extends CoroutineCompatWSTask {
    public FetchRendezvousCodeTask(CallbackHandler callbackHandler) {
        super(callbackHandler, 0);
    }

    @Override
    public Object doInBackground() {
        return Framework.instance.webService.getRendezvousToken();
    }
}
