/*
 * Runs one of two fetches in the background, chosen by classId: the enabled kinds from the
 * framework's web service, or a GET of the "/link/" path under the REST client's base URL. Only
 * the second path catches errors, turning any throwable into a generic ErrorResponse.
 */
package o.com.soldavo.android.task.v2;

import o.com.soldavo.android.service.Framework;
import o.com.soldavo.android.webservices.ErrorResponse;
import o.com.soldavo.android.webservices.Method;
import o.com.soldavo.android.webservices.Request;
import o.com.soldavo.android.webservices.Response;
import o.com.soldavo.android.webservices.manager.RestWebServiceImpl;
import o.com.soldavo.android.webservices.manager.RestWebServiceImpl$$ExternalSyntheticLambda0;

public final class LeanbackFetchKindsTask extends CoroutineCompatWSTask {

    // 0 fetches the enabled kinds, any other value fetches the link data
    public final int classId;

    public LeanbackFetchKindsTask(CallbackHandler callbackHandler, int classId) {
        // The mode passed to the base task is always 0, whatever classId is.
        super(callbackHandler, 0);
        this.classId = classId;
    }

    @Override
    public final Object doInBackground() {
        switch (classId){
            case 0:
                // Not wrapped in a try, so an exception from getEnabledKinds leaves doInBackground
                // instead of becoming an ErrorResponse.
                return Framework.instance.webService.getEnabledKinds();
            // Example: classId 3, or any other non-zero value, requests baseUrl + "/link/" and
            // returns that Response.
            default: {
                RestWebServiceImpl restWebService = Framework.instance.webService.restWebService;
                Response response;
                try {
                    response = restWebService.httpClient.execute(new Request(Method.GET,
                            restWebService.urlProvider.baseUrl + "/link/", null, null, null, false,
                            null, false, 0, null,
                            new RestWebServiceImpl$$ExternalSyntheticLambda0(restWebService, 15), null, 6140));
                } catch (Throwable e) {
                    // Same fallback as the rating fetch: a failed request still yields a Response
                    // object instead of an exception.
                    response = new ErrorResponse(null, null, null, null, null, false, 63);
                }
                return response;
            }
        }

    }
}
