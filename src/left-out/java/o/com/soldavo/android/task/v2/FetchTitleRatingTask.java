/*
 * Fetches one title's rating in the background with a GET through the framework's REST client,
 * using the URL the client's url provider builds from titleId. doInBackground returns the Response
 * as its result, or a generic ErrorResponse if building or executing the request throws.
 */
package o.com.soldavo.android.task.v2;

import o.com.soldavo.android.service.Framework;
import o.com.soldavo.android.webservices.ErrorResponse;
import o.com.soldavo.android.webservices.Method;
import o.com.soldavo.android.webservices.Request;
import o.com.soldavo.android.webservices.Response;
import o.com.soldavo.android.webservices.manager.RestWebServiceImpl;
import o.com.soldavo.android.webservices.manager.RestWebServiceImpl$$ExternalSyntheticLambda0;
import o.com.soldavo.android.webservices.manager.WebServiceImpl;

public final class FetchTitleRatingTask extends CoroutineCompatWSTask {

    /**
     * Must be set before the task runs: it is unboxed into a long outside the try, so a null value
     * throws NullPointerException instead of giving an ErrorResponse.
     */
    public Long titleId;

    public FetchTitleRatingTask(CallbackHandler callbackHandler, int mode) {
        super(callbackHandler, mode);
    }

    @Override
    public final Object doInBackground() {
        WebServiceImpl webService = Framework.instance.webService;
        long id = titleId;
        RestWebServiceImpl restWebService = webService.restWebService;
        Response response;
        try {
            response = restWebService.httpClient.execute(new Request(Method.GET,
                    restWebService.urlProvider.fetchTitleRatingUrl(id), null, null, null, true, null, false, 0,
                    null, new RestWebServiceImpl$$ExternalSyntheticLambda0(restWebService, 12), null, 6076));
        } catch (Throwable e) {
            // Any throwable becomes a generic ErrorResponse, so the caller always gets a Response
            // object back.
            response = new ErrorResponse(null, null, null, null, null, false, 63);
        }
        return response;
    }
}
