/*
 * Wraps another HttpResponse and passes its body and status through unchanged. When caching is
 * enabled, it copies each value into cachedResponse as the value is read, under "response-body"
 * and "response-status".
 */
package com.soldavo.kmm.library.webservice

import com.soldavo.kmm.library.json.JSONObject
import com.soldavo.kmm.library.model.KMMHttpResponseStatus

internal class HttpResponseCacher(private val response: HttpResponse, cacheEnabled: Boolean) :
    HttpResponse {
    /**
     * The entries appear only once the matching getter has been called, so a body that is never
     * read is never stored.
     */
    val cachedResponse: JSONObject? = if (cacheEnabled) JSONObject() else null
    private val responseHeaders: JSONObject? = if (cacheEnabled) JSONObject() else null

    override fun getResponseBody(): String {
        val responseBody: String = response.getResponseBody()
        if (cachedResponse != null) {
            cachedResponse.put("response-body", responseBody)
        }
        return responseBody
    }

    override fun getResponseStatus(): KMMHttpResponseStatus {
        val status: KMMHttpResponseStatus = response.getResponseStatus()
        if (cachedResponse != null) {
            // The status is stored as its enum name, so the cache holds plain strings.
            cachedResponse.put("response-status", status.name)
        }
        return status
    }
}
