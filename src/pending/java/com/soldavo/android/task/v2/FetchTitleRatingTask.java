package com.soldavo.android.task.v2;

import androidx.compose.runtime.internal.RememberEventDispatcher;

import com.soldavo.android.service.Framework;
import com.soldavo.android.webservices.ErrorResponse;
import com.soldavo.android.webservices.GenericResponse;
import com.soldavo.android.webservices.Method;
import com.soldavo.android.webservices.Request;
import com.soldavo.android.webservices.manager.RestWebServiceImpl;
import com.soldavo.android.webservices.manager.RestWebServiceImpl$$ExternalSyntheticLambda0;

/**
 * Sends a GET for one title's rating and returns the raw GenericResponse.
 */
public final class FetchTitleRatingTask extends CoroutineCompatWSTask {

    public Long titleId;

    public FetchTitleRatingTask(CallbackHandler handler, int taskType) {
        super(handler, taskType);
    }

    @Override
    public final Object doInBackground() {
        RememberEventDispatcher webService = Framework.instance.webService;
        // Unboxing happens outside the try, so a null titleId throws here instead of producing an
        // ErrorResponse.
        long titleIdValue = this.titleId;
        // The cast assumes the current service is a RestWebServiceImpl; anything else throws
        // ClassCastException outside the try.
        RestWebServiceImpl restWebService = (RestWebServiceImpl) webService.currentRememberingList;
        GenericResponse response;
        try {
            response = restWebService.httpClient.execute(new Request(Method.GET,
                    restWebService.urlProvider.fetchTitleRatingUrl(titleIdValue), null, null, null, true, null,
                    false, 0, null, new RestWebServiceImpl$$ExternalSyntheticLambda0(restWebService, 10), null,
                    6076));
        } catch (Throwable e) {
            // Any Throwable from building or running the request becomes a generic ErrorResponse,
            // so callers always get a response object.
            response = new ErrorResponse(null, null, null, null, null, false, 63);
        }
        return response;
    }
}
