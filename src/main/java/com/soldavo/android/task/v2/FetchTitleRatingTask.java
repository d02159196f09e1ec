/*
 * Runs one GET request for the rating of the title in titleId and returns what the HTTP client
 * produces, cast to GenericResponse. Any throw during the request becomes an ErrorResponse instead
 * of escaping. The caller must assign titleId before doInBackground runs, and the handler and task
 * type go unchanged to the superclass.
 */
package com.soldavo.android.task.v2;

import com.soldavo.android.service.Framework;
import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.GenericResponse;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.Request;
import com.soldavo.android.webservices.manager.RestResponseMapper;
import com.soldavo.android.webservices.manager.RestWebServiceImpl;
import com.soldavo.android.webservices.manager.WebServiceImpl;

import java.util.Collections;

public final class FetchTitleRatingTask extends CoroutineCompatWSTask {

    public Long titleId;

    public FetchTitleRatingTask(CallbackHandler handler, int taskType) {
        super(handler, taskType);
    }

    @Override
    public final Object doInBackground() {
        WebServiceImpl webService = Framework.instance.webService;
        // Unboxing happens here, outside the try, so a null titleId throws NullPointerException
        // rather than yielding an ErrorResponse.
        long titleIdValue = this.titleId;
        RestWebServiceImpl restWebService = webService.restWebService;
        GenericResponse response;
        try {
            // The request has no body and empty maps. The title id goes only into the URL built by
            // the URL provider.
            response = (GenericResponse) restWebService.getHttpClient().execute(new Request(Method.GET,
                    restWebService.getUrlProvider().fetchTitleRatingUrl(titleIdValue), Collections.emptyMap(), new byte[0],
                    Collections.emptyMap(), "", true, "", false, 0, "", new RestResponseMapper(restWebService, 12), null));
        } catch (Throwable e) {
            // Network failures and a failed cast both end up here, so the caller gets a
            // GenericResponse rather than an exception.
            response = new ErrorResponse();
        }
        return response;
    }
}
