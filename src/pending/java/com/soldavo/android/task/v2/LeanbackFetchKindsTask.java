package com.soldavo.android.task.v2;

import com.soldavo.android.service.Framework;
import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.GenericResponse;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.Request;
import com.soldavo.android.webservices.manager.RestWebServiceImpl;
import com.soldavo.android.webservices.manager.RestWebServiceImpl$$ExternalSyntheticLambda0;

/**
 * Picks one of two fetches by its own taskType field, not the base class's value.
 */
public final class LeanbackFetchKindsTask extends CoroutineCompatWSTask {
    public final int taskType;

    public LeanbackFetchKindsTask(CallbackHandler callbackHandler, int taskType) {
        // The base class always gets 0; the caller's taskType is kept only in this class's field.
        super(callbackHandler, 0);
        this.taskType = taskType;
    }

    @Override // com.soldavo.android.task.v2.CoroutineCompatWSTask
    public final Object doInBackground() {
        // 0 returns the enabled kinds; any other value requests the "/link/" endpoint.
        switch (this.taskType) {
            case 0:
                // This branch has no try, so exceptions from getEnabledKinds propagate to the
                // caller.
                return Framework.instance.webService.getEnabledKinds();
            default: {
                RestWebServiceImpl restWebService = (RestWebServiceImpl) Framework.instance.webService.currentRememberingList;
                GenericResponse response;
                try {
                    response = restWebService.httpClient.execute(new Request(Method.GET,
                            restWebService.urlProvider.mName + "/link/", null, null, null, false, null,
                            false, 0, null,
                            new RestWebServiceImpl$$ExternalSyntheticLambda0(restWebService, 14), null,
                            6140));
                } catch (Throwable e) {
                    // Failures of the link request become a generic ErrorResponse rather than an
                    // exception.
                    response = new ErrorResponse(null, null, null, null, null, false, 63);
                }
                return response;
            }
        }
    }
}
