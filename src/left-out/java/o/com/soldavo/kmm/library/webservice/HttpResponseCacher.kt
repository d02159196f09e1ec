/*
 * Wraps another HttpResponse and forwards both getters to it, recording each returned value into
 * cachedResponse when built with cache set to true.
 */
package o.com.soldavo.kmm.library.webservice

import o.com.soldavo.kmm.library.json.JSONObject
import o.com.soldavo.kmm.library.model.KMMHttpResponseStatus

class HttpResponseCacher (
    val response: HttpResponse,
    cache: Boolean
): HttpResponse {

    /**
     * With cache false both objects stay null, so the safe calls below record nothing and the
     * wrapper is a plain pass-through.
     */
    val cachedResponse: JSONObject? = when (cache) {
        true -> JSONObject()
        else -> null
    }

    val responseHeaders: JSONObject? = when (cache) {
        true -> JSONObject()
        else -> null
    }

    override fun getResponseBody(): String {
        val responseBody = response.getResponseBody()

        cachedResponse?.put(responseBody, "response-body")

        return responseBody
    }

    override fun getResponseStatus(): KMMHttpResponseStatus {
        val responseStatus = response.getResponseStatus()

        cachedResponse?.put(responseStatus.name, "response-status")

        return responseStatus
    }
}
