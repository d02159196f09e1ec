/*
 * Sends a Request over HttpURLConnection and turns the reply into a GenericResponse, with an
 * optional JSON cache keyed by the request. execute first tries httpCache through
 * parseCachedResponse. On a miss it builds the URL, sets headers with populateRequestHeaders,
 * writes any POST or PUT body, and maps the status to generateSuccessResponse,
 * generateErrorResponse or a bare status response. Two IO coroutines share the response variable:
 * one performs the call, and the other waits out the timeout, disconnects and relabels a
 * still-failed result as "Timeout". HttpUrlConnectionResponse records the code, body and Location
 * it reads so they can be stored, and CachedHttpResponse replays that stored JSON to the same
 * parser later.
 */
package com.soldavo.android.webservices.client.httpurlconnection

import android.os.Build
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.service.Framework
import com.soldavo.android.util.Utilities
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.HttpCacheImpl
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkCreatedWithDataResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.WSConstants
import com.soldavo.android.ws.client.WSPlatformConstants
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.commons.io.IOUtils
import org.json.JSONObject

class HttpUrlConnectionClient(
    private val provider: UShort.Companion,
    private val httpCache: HttpCacheImpl
) {

    companion object {
        /**
         * Rebuilds a response from a stored cache entry and returns null for anything it cannot
         * serve, so the caller goes to the network. The code is read with optInt, which gives 0
         * when the key is absent. A status other than OK, OK_CREATED or OK_NO_RESPONSE falls into
         * the else branch, which throws, and a throw from the parser is caught the same way, so a
         * stored failure or a parser crash both count as a miss.
         */
        fun parseCachedResponse(
            jsonObject: JSONObject,
            responseParser: ((ServerResponse) -> Any?)?
        ): GenericResponse? {
            return try {
                when (ResponseStatus.fromStatusCodeInt(jsonObject.optInt(CachedHttpResponse.CACHE_RESPONSE_CODE))) {
                    ResponseStatus.OK -> {
                        // Without a parser only the status is restored, and the stored body is
                        // never read.
                        if (responseParser != null) {
                            OkWithDataResponse(responseParser.invoke(CachedHttpResponse(jsonObject)))
                        } else {
                            GenericResponse(ResponseStatus.OK)
                        }
                    }
                    ResponseStatus.OK_CREATED -> {
                        if (responseParser != null) {
                            OkCreatedWithDataResponse(responseParser.invoke(CachedHttpResponse(jsonObject)))
                        } else {
                            GenericResponse(ResponseStatus.OK_CREATED)
                        }
                    }
                    ResponseStatus.OK_NO_RESPONSE -> {
                        GenericResponse(ResponseStatus.OK_NO_RESPONSE)
                    }
                    else -> throw Exception()
                }
            } catch (t: Throwable) {
                null
            }
        }

        /**
         * Maps the action text found at error.action of an error body to an ErrorResponseAction,
         * ignoring case through uppercase in the default locale. For example, "hold_required"
         * gives BORROW_FAILED_HOLD_REQUIRED, and an empty or unrecognised string gives NONE.
         */
        fun getResponseActionFromString(action: String): ErrorResponseAction {
            return when (action.uppercase(Locale.getDefault())) {
                "HOLD_FAILED_MAX_HOLDS" -> ErrorResponseAction.HOLD_FAILED_MAX_HOLDS
                "TITLEREQUEST_REQUIRED" -> ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED
                "HOLD_REQUIRED" -> ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED
                "EST_RETURN_REQUIRED" -> ErrorResponseAction.BORROW_FAILED_MAX_HOLDS
                "REQUEST_FAILED_MAX_REQUESTS" -> ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS
                else -> ErrorResponseAction.NONE
            }
        }

        /**
         * Builds a form-encoded string in the map's key iteration order, encoding each value with
         * URLEncoder in UTF-8 and appending keys as they are. For example, {"q": "a b", "t":
         * "x&y"} becomes "q=a+b&t=x%26y", and an empty map gives "". The result serves both as the
         * GET/DELETE query string and as a form POST/PUT body.
         */
        fun concatKeyValues(map: Map<String, String>): String {
            val result = StringBuilder()
            for (key: String in map.keys) {
                // A separator is added only once something has been appended, so the result never
                // starts with "&".
                if (result.isNotEmpty()) {
                    result.append("&")
                }
                result.append(key + "=" + URLEncoder.encode(map[key], "utf-8"))
            }
            return result.toString()
        }
    }

    /**
     * Returns a cached response when one can be served; otherwise it performs the HTTP call and
     * blocks the calling thread until the call completes or the timeout fires.
     */
    fun execute(request: Request): GenericResponse {
        val httpMethod: Method = request.method
        var serverResponse: GenericResponse? = null
        // A blank cacheResponseWithKey turns caching off, both for reading here and for writing in
        // generateSuccessResponse.
        val useCache = request.cacheResponseWithKey.isNotBlank()

        if (useCache) {
            // A missing entry leaves cachedJson null, so the !! throws. That throw, like an
            // unparsable entry or a failed cache read, is swallowed by runCatching, and the
            // request falls through to the network.
            serverResponse = runCatching {
                var cachedJson: String? = null
                runBlocking {
                    cachedJson = httpCache.getCachedResponse(request.cacheResponseWithKey)
                }
                JSONObject(cachedJson!!)
            }.getOrNull()?.let { jsonObject ->
                parseCachedResponse(jsonObject, request.responseParser)
            }
        }

        if (serverResponse == null) {
            // This ErrorResponse is what the method returns if anything fails before the inner
            // return, such as a malformed URL or openConnection throwing.
            serverResponse = ErrorResponse()
            var httpURLConnection: HttpURLConnection? = null

            runCatching {
                val formBody: Map<String, String> = request.formBody
                var url: String = request.url
                // GET and DELETE carry formBody in the query string, so a url ending in "/search"
                // with {"q": "a"} becomes ".../search?q=a". Other methods send formBody as the
                // body in writePostPutRequestBody.
                if (httpMethod == Method.GET || httpMethod == Method.DELETE) {
                    url += if (formBody.isEmpty()) "" else "?" + concatKeyValues(formBody)
                }
                httpURLConnection = URL(url).openConnection() as HttpURLConnection
                with(httpURLConnection!!) {
                    requestMethod = httpMethod.name
                    populateRequestHeaders(request)
                    var response: GenericResponse = ErrorResponse()
                    runCatching {
                        runBlocking {
                            val timeout: Int = request.customTimeout
                            // A customTimeout of zero or less means the default: 0 or -1 both give
                            // 15000 ms, while 30000 is kept as it is.
                            val requestTimeout = if (timeout <= 0) 15000 else timeout
                            var timerJob: Deferred<*>? = null
                            // The connection's own timeouts are set to 0, which means wait
                            // indefinitely, so the timer coroutine below is the only limit on
                            // connect, write and read.
                            connectTimeout = 0
                            readTimeout = 0
                            // This coroutine and the timer run in their own CoroutineScope, not as
                            // children of runBlocking. runBlocking therefore ends as soon as
                            // timerJob.await completes or throws, not when this request finishes.
                            CoroutineScope(Dispatchers.IO).launch {
                                response = runCatching {
                                    if (request.method == Method.POST || request.method == Method.PUT) {
                                        writePostPutRequestBody(request)
                                    }
                                    // Reading responseCode sends the request if it has not been
                                    // sent yet and blocks until the status line arrives. A
                                    // disconnect by the timer makes this throw, and getOrElse
                                    // turns the throw into an ErrorResponse.
                                    val responseCode = responseCode
                                    when (val status = ResponseStatus.fromStatusCodeInt(responseCode)) {
                                        ResponseStatus.OK, ResponseStatus.OK_CREATED -> {
                                            generateSuccessResponse(status, request)
                                        }
                                        ResponseStatus.OK_NO_RESPONSE -> {
                                            GenericResponse(ResponseStatus.OK_NO_RESPONSE)
                                        }
                                        else -> {
                                            generateErrorResponse(request)
                                        }
                                    }
                                }.getOrElse {
                                    ErrorResponse(error = it.toString())
                                }
                                // Cancelling the timer makes timerJob.await throw in the blocking
                                // section, where the empty catch absorbs it. A fast response
                                // therefore ends the wait early rather than after the full
                                // timeout.
                                timerJob?.runCatching {
                                    cancel()
                                }
                            }
                            try {
                                // Disconnects the request once the timeout elapses
                                timerJob = CoroutineScope(Dispatchers.IO).async {
                                    runCatching {
                                        delay(requestTimeout.toLong())
                                        // Disconnecting closes the connection underneath the
                                        // request coroutine, so its blocking reads there fail
                                        // instead of continuing.
                                        runCatching { disconnect() }
                                        timerJob = null

                                        // Only a result that is still an ErrorResponse is
                                        // relabelled "Timeout"; a success already stored by the
                                        // request coroutine is kept.
                                        if (response is ErrorResponse) {
                                            response = ErrorResponse(error = "Timeout")
                                        }
                                    }
                                }
                                timerJob?.await()
                            } catch (_: Throwable) {
                            }
                        }
                    }
                    // with and runCatching are inline, so this return leaves execute directly with
                    // the coroutine's result. The code after the outer runCatching runs only when
                    // something threw first.
                    runCatching { disconnect() }
                    return response
                }
            }

            runCatching {
                httpURLConnection?.disconnect()
            }
        }

        // Not null here: it is either a parsed cache entry or the ErrorResponse assigned above.
        return serverResponse!!
    }

    /**
     * Applies headers in three layers, and because setRequestProperty replaces an existing value,
     * later layers win. The bearer token and kids-mode flag go first, then request.headers, then
     * the fixed client headers. A User-Agent in request.headers is therefore overwritten by
     * customUserAgent or the default.
     */
    fun HttpURLConnection.populateRequestHeaders(request: Request) {
        val authToken: String = Framework.instance.user.authToken

        // The Authorization header is sent only when the request asks for it and the stored token
        // is non-blank.
        if (request.useAuthToken && authToken.isNotBlank()) {
            setRequestProperty("Authorization", "Bearer $authToken")
        }

        if (request.useKidsModeHeader) {
            setRequestProperty("kids-mode", Framework.instance.userPreferencesDataStore.isKidsModeEnabled().toString())
        }

        val headers: Map<String, String> = request.headers
        for (key in headers.keys) {
            val value: String? = headers[key]
            setRequestProperty(key, value)
        }

        val customUserAgent = request.customUserAgent.ifBlank {
            WSConstants.USER_AGENT
        }

        // Values are nullable so that any entry ending up null is skipped by the loop below
        // instead of being sent.
        val requestHeaders = HashMap<String, String?>().apply {
            val patronId: Long = Framework.instance.user.patronId
            this["User-Agent"] = customUserAgent
            this["ws-api"] = "2.1"
            this["app"] = Utilities.getAppName()
            this["app-version"] = "4.82"
            this["os"] = WSPlatformConstants.getAppName()
            this["os-version"] = Build.VERSION.RELEASE
            this["hoopla-version"] = "4.82"
            this["device-model"] = Build.MODEL
            this["device-version"] = Build.DEVICE

            // These four feature flags are sent only when not on the TV platform.
            if (!Utilities.isTVPlatform()) {
                this["binge-pass-external-enabled"] = "true"
                this["binge-pass-internal-enabled"] = "true"
                this["traditional-manga-enabled"] = "true"
                this["external-promos-enabled"] = "true"
            }

            // A patronId of -1 or lower sends no patron-id header; 0 and above are sent.
            if (patronId > -1) {
                this["patron-id"] = patronId.toString()
            }

            // If the locale cannot be produced, the exception is swallowed and Accept-Language is
            // left out.
            runCatching {
                this["Accept-Language"] = Utilities.getICUFormatLocale()
            }
        }

        for (key in requestHeaders.keys) {
            requestHeaders[key]?.let { value ->
                setRequestProperty(key, value)
            }
        }
    }

    /**
     * Blocks the calling thread until httpCache.clear finishes.
     */
    fun deleteCache() {
        runBlocking {
            httpCache.clear()
        }
    }

    /**
     * Blocks the calling thread until httpCache.prune finishes.
     */
    fun pruneCache() {
        runBlocking {
            httpCache.prune()
        }
    }

    /**
     * Builds an error result from the error stream, read in the default charset and parsed as
     * JSON. The message field takes the top-level "message". When a responseErrorParser is set,
     * its result on the JSON becomes the data of an ErrorWithDataResponse in place of an action.
     * Any failure inside, such as an empty or non-JSON stream, ends in the fallback, which keeps
     * only the status and the HTTP reason phrase.
     */
    private fun HttpURLConnection.generateErrorResponse(request: Request): ErrorResponse {
        return runCatching {
            val inputStream = errorStream
            val response = IOUtils.toString(inputStream, Charset.defaultCharset())
            val jsonResponse = JSONObject(response)
            val message = jsonResponse.optString("message")

            // error is chosen from the reason phrase first, then the JSON "message", then
            // errors[0].message; for example, an empty reason phrase with {"message":"Bad"} gives
            // "Bad".
            var responseMessage = responseMessage
            if (responseMessage.isNullOrEmpty()) {
                responseMessage = jsonResponse.optString("message")
            }
            if (responseMessage.isNullOrEmpty()) {
                // getJSONArray throws when "errors" is absent, which sends the whole method to the
                // fallback.
                val errorsArray = jsonResponse.getJSONArray("errors")
                val errorObject = if (errorsArray.length() > 0) {
                    errorsArray.getJSONObject(0)
                } else {
                    null
                }
                errorObject?.let { responseObject ->
                    responseMessage = responseObject.getString("message")
                }
            }

            val responseErrorParser = request.responseErrorParser
            if (responseErrorParser == null) {
                ErrorResponse(
                    status = ResponseStatus.fromStatusCodeInt(responseCode),
                    message = message,
                    error = responseMessage,
                    action = getResponseActionFromString(
                        action = jsonResponse.optJSONObject("error")?.optString("action") ?: ""
                    )
                )
            } else {
                ErrorWithDataResponse(
                    status = ResponseStatus.fromStatusCodeInt(responseCode),
                    message = message,
                    error = responseMessage,
                    data = responseErrorParser.invoke(jsonResponse)
                )
            }
        }.getOrNull() ?: ErrorResponse(
            status = ResponseStatus.fromStatusCodeInt(responseCode),
            error = responseMessage
        )
    }

    /**
     * Parses a 2xx body with request.responseParser and, when caching is on, stores the exchange;
     * without a parser only the status comes back and nothing is cached. The parser runs before
     * the body is checked for an "errors" array. A body such as {"data":{},"errors":[...]}
     * therefore yields an OkWithDataResponse with failedMutations true and that array as text in
     * error.
     */
    private suspend fun HttpURLConnection.generateSuccessResponse(status: ResponseStatus, request: Request): GenericResponse {
        val responseParser = request.responseParser ?: return GenericResponse(status)
        val cacheResponseWithKey = request.cacheResponseWithKey
        val useCache = cacheResponseWithKey.isNotBlank()
        // Reads the status code at construction and collects the body and Location as they are
        // read, building the JSON entry that is written to httpCache below.
        val serverResponse = HttpUrlConnectionResponse(this, useCache)

        return runCatching {
            val parsedData = responseParser.invoke(serverResponse)
            var error = ""
            var hasErrors = false
            // If the parser already read the body, this returns the memoized text; otherwise the
            // stream is read here.
            val responseBody = serverResponse.getResponseBody()
            runCatching {
                // A body that is not a JSON object only leaves hasErrors false; the inner
                // runCatching keeps that from discarding the parsed result.
                if (responseBody.isNotEmpty()) {
                    val errorsJsonArray = JSONObject(responseBody).optJSONArray("errors")
                    hasErrors = errorsJsonArray != null
                    errorsJsonArray?.let {
                        runCatching {
                            error = errorsJsonArray.toString()
                        }
                    }
                }
            }

            // The cache is written only after the parser succeeds, so a failed parse stores
            // nothing. The entry holds responseCode, the body if non-blank, and Location only if
            // the parser read that header.
            serverResponse.cachedResponse?.let {
                httpCache.setCachedResponse(cacheResponseWithKey, it.toString())
            }

            // OK keeps the error text and flag; the other status that reaches here from execute,
            // OK_CREATED, keeps only the data.
            when (status) {
                ResponseStatus.OK -> OkWithDataResponse(
                    error = error,
                    data = parsedData,
                    failedMutations = hasErrors
                )

                else -> OkCreatedWithDataResponse(data = parsedData)
            }
        }.getOrNull() ?: run {
            // Reached when the parser or the cache write threw. The body must hold errors[0]; if
            // it does not, the lookup throws out of this method and the launching coroutine turns
            // that throw into an ErrorResponse carrying the exception text. The code comes from
            // errors[0].extensions.code and is "" when absent.
            ErrorResponse(
                status = ResponseStatus.fromStatusCodeInt(responseCode),
                message = JSONObject(serverResponse.getResponseBody())
                    .getJSONArray("errors")
                    .getJSONObject(0)
                    .optString("message"),
                code = JSONObject(serverResponse.getResponseBody())
                    .getJSONArray("errors")
                    .getJSONObject(0)
                    .optJSONObject("extensions")
                    ?.optString("code") ?: ""
            )
        }
    }

    /**
     * Writes at most one body, chosen in this order: a non-empty formBody, then a non-blank
     * jsonBody, then a non-empty contentBody, each with its matching Content-Type; when none is
     * present, nothing is written. Content-Type is set before outputStream is opened, because
     * request properties cannot change once the connection is connected.
     */
    private fun HttpURLConnection.writePostPutRequestBody(request: Request) {
        when {
            request.formBody.isNotEmpty() -> {
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                outputStream.write(concatKeyValues(request.formBody).toByteArray(Charsets.UTF_8))
            }

            request.jsonBody.isNotBlank() -> {
                setRequestProperty("Content-Type", "application/json")
                outputStream.write(request.jsonBody.toByteArray(Charsets.UTF_8))
            }

            request.contentBody.isNotEmpty() -> {
                setRequestProperty("Content-Type", "application/octet-stream")
                outputStream.write(request.contentBody)
            }
        }
    }

    /**
     * Serves a stored JSON entry in the layout written by HttpUrlConnectionResponse: responseCode,
     * body and Location.
     */
    private class CachedHttpResponse(private val jsonObject: JSONObject) : ServerResponse {
        /**
         * Key names shared by HttpUrlConnectionResponse, which builds an entry, and
         * parseCachedResponse, which reads one.
         */
        companion object {
            const val CACHE_RESPONSE_CODE = "responseCode"
            const val CACHE_RESPONSE_BODY = "body"
            const val CACHE_RESPONSE_HEADERS = "headers"
        }

        override fun getResponseBody(): String {
            return runCatching {
                jsonObject.optString(CACHE_RESPONSE_BODY, "")
            }.getOrDefault("")
        }

        override fun getResponseHeader(): String {
            return runCatching {
                jsonObject.optString("Location", "")
            }.getOrDefault("")
        }
    }

    /**
     * A ServerResponse over the live connection that reads the body once and, when withCache is
     * true, mirrors what it reads into cachedResponse.
     */
    private class HttpUrlConnectionResponse(
        connection: HttpURLConnection,
        withCache: Boolean
    ) : ServerResponse {
        /**
         * Built eagerly, so constructing this object reads responseCode, which sends the request
         * if it has not been sent; it is null when caching is off.
         */
        val cachedResponse: JSONObject? = if (withCache) {
            JSONObject().apply {
                put(CachedHttpResponse.CACHE_RESPONSE_CODE, connection.responseCode)
            }
        } else {
            null
        }
        private val connection: HttpURLConnection = connection
        /**
         * Memo for the body, where an empty string means not yet read, so an empty body is fetched
         * again on each call.
         */
        private var responseBody = ""

        override fun getResponseBody(): String {
            if (responseBody.isEmpty()) {
                var inputStream: InputStream? = null
                runCatching {
                    val responseCode: Int = connection.responseCode
                    // Statuses below BAD_REQUEST are read from inputStream and the rest from
                    // errorStream, since inputStream throws for error statuses.
                    inputStream = if (responseCode < ResponseStatus.BAD_REQUEST.code) {
                        connection.inputStream
                    } else {
                        connection.errorStream
                    }
                    // Any read failure is swallowed and leaves the body empty.
                    responseBody = IOUtils.toString(inputStream, "UTF-8")
                }
                runCatching {
                    inputStream?.close()
                }
                // Only a non-blank body is stored, so a blank one leaves "body" out of the entry,
                // and the cached replay then returns "".
                cachedResponse?.run {
                    if (responseBody.isNotBlank()) {
                        put(CachedHttpResponse.CACHE_RESPONSE_BODY, responseBody)
                    }
                }
            }

            return responseBody
        }

        /**
         * Returns the Location header, or "" when it is absent or unreadable. A non-blank value is
         * also put at the top level of cachedResponse.
         */
        override fun getResponseHeader(): String {
            return (runCatching { connection.getHeaderField("Location") }.getOrNull() ?: "").also {
                cachedResponse?.run {
                    if (it.isNotBlank()) {
                        put("Location", it)
                    }
                }
            }
        }
    }

}
