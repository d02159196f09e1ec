/*
 * Posts an analytics event as a JSON body to the provider's event URL through the injected HTTP
 * client, and turns any thrown failure into an error response so callers get a Response back.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import org.json.JSONObject
import java.util.LinkedHashMap

class BusinessAnalyticsWebServiceImpl(
    @JvmField val urlProvider: BusinessAnalyticsUrlProvider,
    @JvmField val httpClient: HttpUrlConnectionClient
) : BusinessAnalyticsWebService {

    override fun logEvent(map: LinkedHashMap<*, *>): Response {
        var response: Response
        try {
            val httpClient = this.httpClient
            val method = Method.POST
            val url = urlProvider.eventUrl
            // Serialization runs inside the try, so a map that JSONObject cannot convert yields
            // ErrorResponse instead of an exception.
            val body = JSONObject(map).toString()
            val parser = WebServiceResponseMapper(1)
            // The client's result is returned unchanged when nothing throws.
            response = httpClient.execute(Request(method = method, url = url, jsonBody = body, responseParser = parser))
        } catch (e: Throwable) {
            // Any failure is reported as a default error response instead of being thrown.
            response = ErrorResponse()
        }
        return response
    }
}
