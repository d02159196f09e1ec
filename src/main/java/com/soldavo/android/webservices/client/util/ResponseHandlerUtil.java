/*
 * Turns an HttpResponse into a WSAsyncTask.ServerResponse carrying the status code and either
 * parsed data or error details read from a JSON body.
 */
package com.soldavo.android.webservices.client.util;

import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.util.JSONMapperUtil;
import com.soldavo.android.webservices.HttpRequest;
import com.soldavo.android.webservices.HttpResponse;

import org.json.JSONObject;

public final class ResponseHandlerUtil {

    public static <T> WSAsyncTask.ServerResponse<T> handleHttpResponse(HttpRequest<T> request, HttpResponse response, JSONMapperUtil jsonMapperUtil) throws Throwable {
        WSAsyncTask.ServerResponse<T> serverResponse = new WSAsyncTask.ServerResponse<>(response.getResponseCode());
        // A status below 400 with a parser fills the data. Every other case, including a 2xx
        // response without a parser, takes the error path and reads the body as JSON.
        if (serverResponse.getStatusCode() < 400 && request.getResponseParser() != null) {
            serverResponse.setData(request.getResponseParser().parse(response, jsonMapperUtil));
        } else {
            try {
                // Boolean.valueOf is true only for a header equal to true ignoring case; a missing
                // header gives false.
                serverResponse.setVersionError(Boolean.valueOf(response.getResponseHeader("force-upgrade")));
            } catch (Throwable ignore) {
            }
            // Each step has its own try, so a non-JSON body still leaves the version flag set; a
            // body without message gives a null error message.
            try {
                JSONObject jsonObject = new JSONObject(response.getResponse());
                String message = jsonObject.has("message") ? jsonObject.getString("message") : null;
                serverResponse.setErrorMessage(message);
                serverResponse.setErrorResponseAction(JSONMapperUtil.getErrorResponseAction(jsonObject));
            } catch (Throwable ignore) {
            }
        }
        return serverResponse;
    }

}
