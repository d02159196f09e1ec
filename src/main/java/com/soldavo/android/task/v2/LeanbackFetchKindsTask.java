/*
 * Does one of two fetches in the background, chosen by the taskType given to the constructor. Type
 * 0 asks the web service for its enabled kinds. Any other value sends a GET to the base URL plus
 * "/link/" and returns the mapped GenericResponse, or an ErrorResponse if anything in that call
 * throws.
 */
package com.soldavo.android.task.v2;

import com.soldavo.android.service.Framework;
import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.GenericResponse;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.Request;
import com.soldavo.android.webservices.manager.RestResponseMapper;
import com.soldavo.android.webservices.manager.RestWebServiceImpl;

import java.util.Collections;

public final class LeanbackFetchKindsTask extends CoroutineCompatWSTask {
    /**
     * Kept here and not in the superclass, which always receives 0; only doInBackground reads it.
     */
    public final int taskType;

    public LeanbackFetchKindsTask(CallbackHandler callbackHandler, int taskType) {
        super(callbackHandler, 0);
        this.taskType = taskType;
    }

    @Override
    public final Object doInBackground() {
        switch (this.taskType) {
            // The result of getEnabledKinds is returned as is, with no try, so an exception from
            // it escapes to the caller.
            case 0:
                return Framework.instance.webService.getEnabledKinds();
            // Every non-zero value, for example 1 or 5, takes this branch.
            default: {
                RestWebServiceImpl restWebService = Framework.instance.webService.restWebService;
                GenericResponse response;
                try {
                    // Unlike the title rating request, this one passes false in the seventh
                    // argument.
                    response = (GenericResponse) restWebService.getHttpClient().execute(new Request(Method.GET,
                            restWebService.getUrlProvider().getBaseUrl() + "/link/", Collections.emptyMap(), new byte[0],
                            Collections.emptyMap(), "", false, "", false, 0, "",
                            new RestResponseMapper(restWebService, 15), null));
                } catch (Throwable e) {
                    // A Throwable from building the URL, the HTTP call or the cast becomes an
                    // ErrorResponse.
                    response = new ErrorResponse();
                }
                return response;
            }
        }
    }
}
