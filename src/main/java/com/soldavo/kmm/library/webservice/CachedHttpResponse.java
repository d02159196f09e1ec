/*
 * Serves an HTTP response rebuilt from stored JSON text. The status and body are read from the
 * "response-status" and "response-body" keys on each call. Text that is not a JSON object makes
 * the constructor throw JSONException.
 */
package com.soldavo.kmm.library.webservice;

import org.json.JSONException;
import org.json.JSONObject;
import com.soldavo.kmm.library.model.KMMHttpResponseStatus;

public final class CachedHttpResponse implements HttpResponse {
    public final JSONObject cachedResponse;

    public CachedHttpResponse(String jsonString) throws JSONException {
        cachedResponse = new JSONObject(jsonString);
    }

    @Override
    public final KMMHttpResponseStatus getResponseStatus() {
        KMMHttpResponseStatus httpResponseStatus;

        // A missing key or a string that is not an exact constant name falls back to GENERIC_ERROR
        // instead of throwing.
        try {
            httpResponseStatus = KMMHttpResponseStatus.valueOf(cachedResponse.getString("response-status"));
        } catch (Throwable e) {
            httpResponseStatus = KMMHttpResponseStatus.GENERIC_ERROR;
        }

        return httpResponseStatus;
    }

    @Override
    public final String getResponseBody() {
        // A missing body key yields an empty string rather than null.
        return cachedResponse.optString("response-body");
    }
}
