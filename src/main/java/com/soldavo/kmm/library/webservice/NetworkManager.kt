/*
 * Sends KMM library HTTP requests through the platform's client delegate and turns raw replies
 * into KMMServerResponse values. execute merges the caller's headers with the standard ones into a
 * ServerRequest; with a non-blank requestUniqueId it first tries the http_cache table, parsing the
 * stored body with the request's own parser, and falls back to the network on a miss or any
 * failure. Network replies come back through toServerResponse, which parses success bodies, stores
 * them under the same key, and sends error statuses to generateErrorResponse. The callback gets
 * either the cached result directly or the converted network reply.
 */
package com.soldavo.kmm.library.webservice

import android.os.Build
import com.soldavo.android.service.Framework
import com.soldavo.android.util.PlatformUtil
import com.soldavo.android.util.getICUFormatLocale
import com.soldavo.android.webservices.WSConstants
import com.soldavo.android.webservices.kmm.AndroidKmmHttpClientDelegate
import com.soldavo.android.webservices.kmm.AndroidKmmLoggerDelegate
import com.soldavo.android.webservices.kmm.AndroidKmmPlatform
import com.soldavo.android.ws.client.WSPlatformConstants
import com.soldavo.kmm.library.json.JSONArray
import com.soldavo.kmm.library.json.JSONException
import com.soldavo.kmm.library.json.JSONObject
import com.soldavo.kmm.library.json.JSONTokener
import com.soldavo.kmm.library.log.KMMException
import com.soldavo.kmm.library.log.KMMLogLevel
import com.soldavo.kmm.library.model.KMMErrorResponseAction
import com.soldavo.kmm.library.model.KMMHttpMethod
import com.soldavo.kmm.library.model.KMMHttpResponseStatus
import java.util.Locale

/**
 * The KMM library's HTTP client: adds the standard headers, answers from the http_cache table when
 * the request has a cache key, and otherwise runs the request on the platform's client.
 */
class NetworkManager(platform: AndroidKmmPlatform) {
    val httpClientDelegate: AndroidKmmHttpClientDelegate = platform.httpClientDelegate
    /**
     * Creating the store runs its table setup on the platform database, so that database must be
     * usable when a NetworkManager is built.
     */
    val httpCache = HttpCacheStore(platform.dbDelegate)
    val platformLogger: AndroidKmmLoggerDelegate = platform.loggerDelegate

    // Builds the request with the standard client headers and hands any response cached under
    // requestUniqueId to the response handler.
    fun execute(
        method: KMMHttpMethod,
        url: String,
        headers: Map<String, String> = emptyMap(),
        timeoutInMillis: Long = 0L,
        body: ServerRequestBody = ServerRequestBody.None,
        parser: (HttpResponse) -> Any?,
        errorParser: ((String) -> Any?)? = null,
        requestUniqueId: String = "",
        callback: (KMMServerResponse) -> Unit,
    ) {
        // Caller headers go in first, so any standard header set below under the same name
        // overwrites the caller's value.
        val requestHeaders = LinkedHashMap<String, String>()
        requestHeaders.putAll(headers)
        // Each platform-derived header falls back to an empty string if reading it throws, so
        // building headers never aborts the request.
        requestHeaders["User-Agent"] = try {
            WSConstants.USER_AGENT
        } catch (e: Throwable) {
            ""
        }
        requestHeaders["ws-api"] = "2.1"
        requestHeaders["app"] = "ANDROID"
        requestHeaders["app-version"] = "4.86"
        // The app header is fixed text, while os comes from WSPlatformConstants, which returns the
        // same text.
        requestHeaders["os"] = try {
            WSPlatformConstants.getAppName()
        } catch (e: Throwable) {
            ""
        }
        requestHeaders["os-version"] = try {
            Build.VERSION.RELEASE
        } catch (e: Throwable) {
            ""
        }
        requestHeaders["hoopla-version"] = "4.86"
        requestHeaders["device-model"] = try {
            Build.MODEL
        } catch (e: Throwable) {
            ""
        }
        requestHeaders["device-version"] = try {
            Build.DEVICE
        } catch (e: Throwable) {
            ""
        }
        requestHeaders["Accept-Language"] = try {
            getICUFormatLocale()
        } catch (e: Throwable) {
            ""
        }
        val framework = Framework.instance
        // An invalid user yields an empty token, and a blank token leaves out the Authorization
        // header entirely rather than sending a bare Bearer.
        val authToken = if (framework.user.isValid) framework.user.authToken else ""
        if (!authToken.isBlank()) {
            requestHeaders["Authorization"] = "Bearer $authToken"
        }
        // On TV these feature headers are absent, not sent as false.
        if (!PlatformUtil.isTVPlatform()) {
            requestHeaders["binge-pass-external-enabled"] = "true"
            requestHeaders["binge-pass-internal-enabled"] = "true"
            requestHeaders["traditional-manga-enabled"] = "true"
            requestHeaders["external-promos-enabled"] = "true"
        }
        // Only a string body sets Content-Type. Any other body sends "" as the body text.
        if (body is ServerRequestBody.StringBody) {
            requestHeaders["Content-Type"] = body.contentType
        }
        val bodyText = if (body is ServerRequestBody.StringBody) body.body else ""
        val request = ServerRequest(
            url, method, requestHeaders, bodyText, requestUniqueId, timeoutInMillis, parser, errorParser
        )
        // A blank key skips the cache lookup here and, in toServerResponse, the cache write as
        // well.
        if (requestUniqueId.isBlank()) {
            executeNetworkRequest(request, callback)
            return
        }
        // Any failure here (no stored row, the parser returning null, or the parser throwing) is
        // logged and becomes null, which sends the request to the network instead.
        val cachedResponse: KMMServerResponse.OkWithDataKMMServerResponse? = try {
            val httpCacheData = httpCache.getHttpCacheData(requestUniqueId)
                ?: throw KMMException("No cached data!", KMMLogLevel.INFO)
            // The stored body is wrapped so the same parser used for live responses can read it.
            val parsed = parser.invoke(CachedHttpResponse(httpCacheData))
                ?: throw KMMException("Failed to parse cached data!", KMMLogLevel.INFO)
            KMMServerResponse.OkWithDataKMMServerResponse(parsed)
        } catch (e: KMMException) {
            // KMMException carries its own level, so the two expected misses log at INFO while
            // unexpected throws below log at ERROR.
            platformLogger.logMessage(
                "[NetworkManager] executeCachedRequest() - EXCEPTION!!! " + (e.message ?: "UNKNOWN"),
                e.level
            )
            null
        } catch (e: Throwable) {
            platformLogger.logMessage(
                "[NetworkManager] executeCachedRequest() - EXCEPTION!!! " + (e.message ?: "Unknown error"),
                KMMLogLevel.ERROR
            )
            null
        }
        if (cachedResponse != null) {
            callback(cachedResponse)
        } else {
            executeNetworkRequest(request, callback)
        }
    }

    private fun executeNetworkRequest(request: ServerRequest, callback: (KMMServerResponse) -> Unit) {
        // The delegate's reply, which may be null, is converted before it reaches the caller.
        httpClientDelegate.executeRequest(request) { response -> callback(toServerResponse(request, response)) }
    }

    /**
     * OK and OK_CREATED bodies go through the request's parser (and into the cache when the
     * request has a cache key); OK_NO_RESPONSE carries the status only; anything else is an error.
     */
    fun toServerResponse(request: ServerRequest, response: HttpResponse?): KMMServerResponse {
        // A missing reply maps to GENERIC_ERROR with an empty message and no action.
        if (response == null) {
            return KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE)
        }
        return try {
            // The second argument is true only when the request has a cache key.
            val cacher = HttpResponseCacher(response, request.cacheResponseWithKey.isNotBlank())
            when (val status = cacher.getResponseStatus()) {
                KMMHttpResponseStatus.OK, KMMHttpResponseStatus.OK_CREATED -> {
                    // A request without a parser yields null data, still reported as success.
                    val data = request.responseParser?.invoke(cacher)
                    // Only a non-null cachedResponse is stored, under the request's key with the
                    // current time, replacing any older row for that key.
                    cacher.cachedResponse?.let { httpCache.setHttpCacheData(request.cacheResponseWithKey, it.toString()) }
                    // OK and OK_CREATED differ only in the wrapper type; both carry the parsed
                    // data.
                    if (status == KMMHttpResponseStatus.OK) {
                        KMMServerResponse.OkWithDataKMMServerResponse(data)
                    } else {
                        KMMServerResponse.OkCreatedWithDataKMMServerResponse(data)
                    }
                }
                // OK_NO_RESPONSE skips both parsing and caching.
                KMMHttpResponseStatus.OK_NO_RESPONSE -> KMMServerResponse.GenericResponse(status)
                else -> generateErrorResponse(request, response)
            }
        } catch (e: Throwable) {
            // Any throw while parsing or caching turns into GENERIC_ERROR, even when the HTTP
            // status was a success.
            platformLogger.logMessage("[NetworkManager] execute() - EXCEPTION!!! " + (e.message ?: "Unknown error"), KMMLogLevel.ERROR)
            KMMServerResponse.ErrorResponseKMM(KMMHttpResponseStatus.GENERIC_ERROR, "", KMMErrorResponseAction.NONE)
        }
    }

    // Turns an error body into a server response, preferring the request's own error parser.
    fun generateErrorResponse(request: ServerRequest, response: HttpResponse): KMMServerResponse {
        return try {
            val responseBody = response.getResponseBody()
            // nextValue accepts any JSON value; an array, string or number body is rejected below
            // and lands in the catch.
            val value = JSONTokener(responseBody).nextValue()
            if (value !is JSONObject) {
                // This throw is caught at the end, so a non-object body yields an error with the
                // HTTP status, an empty message and action NONE.
                throw JSONException(
                    "Value $value of type ${value!!::class.qualifiedName} cannot be converted to JSONObject"
                )
            }
            // opt returns null for a missing key, so message then starts empty.
            var message: String = value.opt("message")?.toString() ?: ""
            val responseErrorParser = request.responseErrorParser
            // Example: {"message":"","errors":[{"message":"Limit reached"}]} gives the message
            // Limit reached, because a blank top-level message defers to the first entry of
            // errors.
            if (message.isBlank() && value.has("errors")) {
                val errors: JSONArray = value.getJSONArray("errors")
                if (errors.length() > 0) {
                    // This throws when the first error has no message, which sends the whole
                    // response to the catch.
                    message = errors.getJSONObject(0).getString("message")
                }
            }
            // In this branch the response carries the status and the error parser's result; the
            // message found above is used only in the other branch.
            if (responseErrorParser != null) {
                KMMServerResponse.ErrorWithDataResponse(
                    response.getResponseStatus(),
                    responseErrorParser.invoke(responseBody)
                )
            } else {
                // A missing error object or action gives an empty string, which maps to NONE.
                val error = value.optJSONObject("error")
                KMMServerResponse.ErrorResponseKMM(
                    response.getResponseStatus(), message,
                    getResponseActionFromString(if (error != null) error.optString("action") else "")
                )
            }
        } catch (e: Throwable) {
            // Any failure in this method keeps the HTTP status but drops the message and the
            // action.
            KMMServerResponse.ErrorResponseKMM(response.getResponseStatus(), "", KMMErrorResponseAction.NONE)
        }
    }

    companion object {
        /**
         * Example: hold_required uppercases to HOLD_REQUIRED and maps to
         * BORROW_FAILED_HOLD_REQUIRED.
         */
        fun getResponseActionFromString(action: String): KMMErrorResponseAction {
            // Matching is case-insensitive. Locale.ROOT keeps the uppercasing independent of the
            // device locale. Empty or unknown actions map to NONE.
            when (action.uppercase(Locale.ROOT)) {
                "TITLEREQUEST_REQUIRED" -> return KMMErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED
                "HOLD_REQUIRED" -> return KMMErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED
                "HOLD_FAILED_MAX_HOLDS" -> return KMMErrorResponseAction.HOLD_FAILED_MAX_HOLDS
                "EST_RETURN_REQUIRED" -> return KMMErrorResponseAction.BORROW_FAILED_MAX_HOLDS
                "REQUEST_FAILED_MAX_REQUESTS" -> return KMMErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS
                else -> {}
            }
            return KMMErrorResponseAction.NONE
        }
    }
}
