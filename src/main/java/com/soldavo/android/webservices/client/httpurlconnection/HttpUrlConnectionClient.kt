/*
 * Sends a Request through HttpURLConnection and returns a Response, with an optional JSON cache in
 * HttpCache keyed by request.cacheResponseWithKey. execute tries executeCachedRequest and
 * parseCachedResponse first. On a miss it builds the URL, sets headers from HttpClientDataProvider
 * and the request, and runs executeRequest, which maps the status to generateSuccessResponse,
 * generateErrorResponse or a bare status. Results pass between coroutines through Ref.ObjectRef
 * boxes: refResponse holds the outcome, and refJob lets the request coroutine find the timer.
 * HttpUrlConnectionResponse records what the parser reads so it can be cached, and
 * CachedHttpResponse replays that entry to the parser later.
 */
package com.soldavo.android.webservices.client.httpurlconnection

import android.os.Build
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Locale
import kotlin.jvm.internal.Ref
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.util.PlatformUtil
import com.soldavo.android.ws.client.WSPlatformConstants
import com.soldavo.android.util.getICUFormatLocale
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.HttpCache
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkCreatedWithDataResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.WSConstants
import com.soldavo.android.webservices.client.HttpClientDataProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.commons.io.IOUtils
import org.json.JSONObject

class HttpUrlConnectionClient(
    private val dataProvider: HttpClientDataProvider,
    private val httpCache: HttpCache
) {

    companion object {
        /**
         * Turns a stored entry back into a response, or returns null so the caller uses the
         * network. A missing "responseCode" reads as 0 through optInt. Any status other than OK,
         * OK_CREATED or OK_NO_RESPONSE reaches the throwing else branch, and a parser exception is
         * caught in the same way, so both are treated as misses.
         */
        fun parseCachedResponse(
            jsonObject: JSONObject,
            responseParser: ((ServerResponse) -> Any?)?
        ): GenericResponse? {
            return try {
                when (ResponseStatus.fromStatusCodeInt(jsonObject.optInt("responseCode"))) {
                    ResponseStatus.OK -> {
                        // With no parser only the status is restored, and the stored body is not
                        // read.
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
         * Case-insensitive lookup of the error.action text through uppercase in the default
         * locale; for example, "est_return_required" gives BORROW_FAILED_MAX_HOLDS, and an empty
         * or unknown string gives NONE.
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
         * Joins the map into key=value pairs separated by "&", in key iteration order, encoding
         * only the values with URLEncoder in UTF-8. For example, {"a": "1 2", "b": "x"} gives
         * "a=1+2&b=x", and an empty map gives "".
         */
        fun concatKeyValues(map: Map<String, String>): String {
            val result = StringBuilder()
            for (key: String in map.keys) {
                if (result.isNotEmpty()) {
                    result.append("&")
                }
                result.append(key + "=" + URLEncoder.encode(map[key], "utf-8"))
            }
            return result.toString()
        }
    }

    /**
     * Returns a cached Response when one can be served; otherwise it performs the call and blocks
     * the caller until the call completes or the timeout passes.
     */
    fun execute(request: Request): Response {
        var serverResponse: Response? = null

        if (request.cacheResponseWithKey.isNotBlank()) {
            // A missing or unreadable entry leaves cachedJson null, and the request falls through
            // to the network.
            val cachedJson = Ref.ObjectRef<JSONObject?>()
            runCatching { runBlocking { executeCachedRequest(cachedJson, request) } }
            // parseCachedResponse can still return null for an entry it cannot serve, which also
            // leaves serverResponse null for the network path below.
            serverResponse = cachedJson.element?.let { jsonObject ->
                parseCachedResponse(jsonObject, request.responseParser)
            }
        }

        if (serverResponse == null) {
            val refResponse = Ref.ObjectRef<Response?>()
            // Stays a bare ErrorResponse when something throws before executeRequest stores a
            // result, for example a malformed URL.
            refResponse.element = ErrorResponse()
            var connection: HttpURLConnection? = null
            runCatching {
                val formBody: Map<String, String> = request.formBody
                var url: String = request.url
                // Only GET and DELETE put formBody in the query, so a url ending in "/list" with
                // {"p": "2"} becomes ".../list?p=2".
                if (request.method == Method.GET || request.method == Method.DELETE) {
                    url += if (formBody.isEmpty()) "" else "?" + concatKeyValues(formBody)
                }
                connection = URL(url).openConnection() as HttpURLConnection
                connection!!.requestMethod = request.method.name
                populateRequestHeaders(connection!!, request)
                // executeRequest fills refResponse, and the disconnect below runs whether or not
                // it threw.
                runBlocking { executeRequest(request, connection!!, refResponse) }
            }
            runCatching { connection?.disconnect() }
            serverResponse = refResponse.element
        }

        // Not null here: it is either a parsed cache entry or whatever refResponse holds, which
        // starts as an ErrorResponse.
        return serverResponse!!
    }

    /**
     * Sets headers in three layers, and since setRequestProperty replaces existing values, the
     * later layer wins. Token and kids-mode go first, then request.headers, then the fixed client
     * headers, so a request-supplied User-Agent is replaced by customUserAgent or
     * WSConstants.USER_AGENT.
     */
    fun populateRequestHeaders(connection: HttpURLConnection, request: Request) {
        // A null token becomes "", so no Authorization header is sent.
        val authToken: String = dataProvider.authToken ?: ""

        if (request.useAuthToken && authToken.isNotBlank()) {
            connection.setRequestProperty("Authorization", "Bearer $authToken")
        }

        if (request.useKidsModeHeader) {
            connection.setRequestProperty("kids-mode", dataProvider.isKidsModeEnabled.toString())
        }

        val headers: Map<String, String> = request.headers
        for (key in headers.keys) {
            connection.setRequestProperty(key, headers[key])
        }

        val customUserAgent = request.customUserAgent.ifBlank {
            WSConstants.USER_AGENT
        }

        // Nullable values let the loop below skip any entry that ends up null.
        val requestHeaders = HashMap<String, String?>().apply {
            val patronId: Long = dataProvider.patronId
            this["User-Agent"] = customUserAgent
            this["ws-api"] = "2.1"
            this["app"] = WSPlatformConstants.getAppName()
            this["app-version"] = "4.82"
            this["os"] = WSPlatformConstants.getAppName()
            this["os-version"] = Build.VERSION.RELEASE
            this["hoopla-version"] = "4.82"
            this["device-model"] = Build.MODEL
            this["device-version"] = Build.DEVICE

            // The four feature flags are sent only when not on the TV platform.
            if (!PlatformUtil.isTVPlatform()) {
                this["binge-pass-external-enabled"] = "true"
                this["binge-pass-internal-enabled"] = "true"
                this["traditional-manga-enabled"] = "true"
                this["external-promos-enabled"] = "true"
            }

            // patron-id is sent for 0 and above; -1 or lower sends nothing.
            if (patronId > -1) {
                this["patron-id"] = patronId.toString()
            }

            // A failure to build the locale string just omits Accept-Language.
            runCatching {
                this["Accept-Language"] = getICUFormatLocale()
            }
        }

        for (key in requestHeaders.keys) {
            requestHeaders[key]?.let { value ->
                connection.setRequestProperty(key, value)
            }
        }
    }

    /**
     * Blocks the calling thread until httpCache.clear finishes.
     */
    fun clearCache() {
        runBlocking { deleteCache() }
    }

    /**
     * Blocks the calling thread until httpCache.prune finishes.
     */
    fun pruneHttpCache() {
        runBlocking { pruneCache() }
    }

    private suspend fun deleteCache() {
        httpCache.clear()
    }

    /**
     * A null from getCachedResponse leaves the box null, while text that JSONObject cannot parse
     * throws out to the runCatching in execute.
     */
    private suspend fun executeCachedRequest(cachedJson: Ref.ObjectRef<JSONObject?>, request: Request) {
        cachedJson.element = httpCache.getCachedResponse(request.cacheResponseWithKey)?.let { JSONObject(it) }
    }

    /**
     * Runs the request on an IO coroutine against a timer of customTimeout milliseconds; for
     * example, 0 or -1 gives 15000 and 30000 stays 30000. If the request finishes first, it
     * cancels the timer, so await throws CancellationException, which the outer catch absorbs. If
     * the timer fires first, it disconnects. Both coroutines live in their own CoroutineScope, so
     * the caller's runBlocking waits only on timeoutJob.await.
     */
    @Throws(Throwable::class)
    private suspend fun executeRequest(request: Request, connection: HttpURLConnection, refResponse: Ref.ObjectRef<Response?>) {
        var timeout = request.customTimeout
        if (timeout <= 0) {
            timeout = 15 * 1000
        }


        val refJob = Ref.ObjectRef<Deferred<*>?>()
        // Built-in timeouts are set to 0, meaning none, which leaves the timer coroutine as the
        // only limit.
        connection.connectTimeout = 0
        connection.readTimeout = 0

        // Started once the timeout job is in refJob, so a quick response always finds it to cancel.
        val requestJob = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
            try {
                val method = request.method
                if (method === Method.POST || method === Method.PUT) {
                    writePostPutRequestBody(connection, request)
                }

                // Reading responseCode sends the request if needed and blocks for the status. A
                // disconnect by the timer makes this throw, and the catch records the throw as an
                // ErrorResponse with the exception text.
                val responseCode = ResponseStatus.fromStatusCodeInt(connection.responseCode)
                refResponse.element = when (responseCode) {
                    ResponseStatus.OK -> generateSuccessResponse(connection, responseCode, request)
                    ResponseStatus.OK_CREATED -> generateSuccessResponse(connection, responseCode, request)
                    ResponseStatus.OK_NO_RESPONSE -> GenericResponse(responseCode)
                    else -> generateErrorResponse(connection, request)
                }
            } catch (t: Throwable) {
                refResponse.element = ErrorResponse(exception = t.toString())
            } finally {
                try {
                    // Cancelling the timer ends the wait in executeRequest early; after a timeout
                    // refJob is null, so this does nothing.
                    refJob.element?.cancel()
                } catch (ignored: Throwable) {
                }
            }
        }

        try {
            val timeoutJob = CoroutineScope(Dispatchers.IO).async {
                try {
                    delay(timeout.toLong())
                    try {
                        // Closing the connection makes blocking I/O in the request coroutine fail.
                        connection.disconnect()
                    } catch (ignored: Throwable) {
                    }
                    // Clearing refJob marks that the timer has fired, so the request coroutine's
                    // finally block finds nothing to cancel.
                    refJob.element = null
                    // Only a result still holding an ErrorResponse is relabelled "Timeout"; a
                    // success stored by then is kept.
                    if (refResponse.element is ErrorResponse) {
                        refResponse.element = ErrorResponse(exception = "Timeout")
                    }
                } catch (ignored: Throwable) {
                    // ignored, job was cancelled
                }
            }

            refJob.element = timeoutJob
            requestJob.start()
            // Returns after the delay, or throws when the request coroutine cancels the timer;
            // either way, the empty catch lets executeRequest return normally.
            timeoutJob.await()
        } catch (ignored: Throwable) {
        }
    }

    private suspend fun pruneCache() {
        httpCache.prune()
    }

    /**
     * Reads the error stream in the platform default charset and parses it as JSON. errorMessage
     * takes the top-level "message", and errorResponseAction comes from error.action. With a
     * responseErrorParser, an ErrorWithDataResponse carries that parser's result. Any failure,
     * such as an empty or non-JSON body, ends in the fallback, which keeps only the status and the
     * HTTP reason phrase.
     */
    private fun generateErrorResponse(connection: HttpURLConnection, request: Request): ErrorResponse {
        return runCatching {
            val response = IOUtils.toString(connection.errorStream, Charset.defaultCharset())
            val jsonResponse = JSONObject(response)
            val message = jsonResponse.optString("message")

            // exception prefers the HTTP reason phrase, then the JSON message, then
            // errors[0].message.
            var responseMessage = connection.responseMessage
            if (responseMessage.isNullOrEmpty()) {
                responseMessage = jsonResponse.optString("message")
            }
            if (responseMessage.isNullOrEmpty()) {
                // getJSONArray throws when "errors" is missing, which leads to the fallback.
                val errorsArray = jsonResponse.getJSONArray("errors")
                if (errorsArray.length() > 0) {
                    responseMessage = errorsArray.getJSONObject(0).getString("message")
                }
            }

            val responseErrorParser = request.responseErrorParser
            if (responseErrorParser == null) {
                ErrorResponse(
                    status = ResponseStatus.fromStatusCodeInt(connection.responseCode),
                    errorMessage = message,
                    exception = responseMessage ?: "",
                    errorResponseAction = getResponseActionFromString(
                        jsonResponse.optJSONObject("error")?.optString("action") ?: ""
                    )
                )
            } else {
                ErrorWithDataResponse(
                    ResponseStatus.fromStatusCodeInt(connection.responseCode),
                    message,
                    responseMessage ?: "",
                    responseErrorParser.invoke(jsonResponse)
                )
            }
        }.getOrNull() ?: ErrorResponse(
            status = ResponseStatus.fromStatusCodeInt(connection.responseCode),
            exception = connection.responseMessage ?: ""
        )
    }

    /**
     * Parses a 2xx reply with request.responseParser and, when caching is on, stores the exchange;
     * without a parser only the status comes back and nothing is cached.
     */
    private suspend fun generateSuccessResponse(connection: HttpURLConnection, status: ResponseStatus, request: Request): Response {
        val responseParser = request.responseParser ?: return GenericResponse(status)
        val cacheResponseWithKey = request.cacheResponseWithKey
        // Reads the status code now and collects the body and Location as they are read, building
        // the entry that is written to httpCache.
        val serverResponse = HttpUrlConnectionResponse(connection, cacheResponseWithKey.isNotBlank())

        return runCatching {
            val parsedData = responseParser.invoke(serverResponse)
            var error = ""
            var hasErrors = false
            // Returns the memoized text when the parser already read the body; otherwise the
            // stream is read here.
            val responseBody = serverResponse.getResponseBody()
            runCatching {
                if (responseBody.isNotEmpty()) {
                    // A successful status whose JSON body still carries an errors array is
                    // reported with hasErrors, with that array as text in exceptionMessage.
                    val errorsJsonArray = JSONObject(responseBody).optJSONArray("errors")
                    hasErrors = errorsJsonArray != null
                    errorsJsonArray?.let {
                        runCatching {
                            error = errorsJsonArray.toString()
                        }
                    }
                }
            }

            // Written only after the parser succeeds. The entry holds responseCode, a non-blank
            // body, and Location only if the parser read that header.
            serverResponse.cachedResponse?.let {
                httpCache.setCachedResponse(cacheResponseWithKey, it.toString())
            }

            // OK carries the errors text and flag; OK_CREATED, the other status passed in by
            // executeRequest, carries only the data.
            when (status) {
                ResponseStatus.OK -> OkWithDataResponse(error, parsedData, hasErrors)
                else -> OkCreatedWithDataResponse(parsedData)
            }
        }.getOrNull() ?: run {
            // If the parser threw, this expects errors[0] in the body. If that lookup throws too,
            // the exception leaves this method and becomes the ErrorResponse of executeRequest.
            val firstError = JSONObject(serverResponse.getResponseBody()).getJSONArray("errors").getJSONObject(0)
            // errorExtensionCode comes from errors[0].extensions.code and is "" when extensions or
            // code is missing.
            ErrorResponse(
                status = ResponseStatus.fromStatusCodeInt(connection.responseCode),
                errorMessage = firstError.optString("message"),
                errorExtensionCode = firstError.optJSONObject("extensions")?.optString("code") ?: ""
            )
        }
    }

    /**
     * Writes at most one body, in this order of preference: a non-empty formBody, a non-blank
     * jsonBody, then a non-empty contentBody, each with its Content-Type; when none is present,
     * nothing is written. Content-Type is set before outputStream is opened, because request
     * properties cannot change once the connection is connected.
     */
    private fun writePostPutRequestBody(connection: HttpURLConnection, request: Request) {
        // Android's connection opens a body for POST and PUT by itself; the JDK's needs doOutput.
        connection.doOutput = true
        when {
            request.formBody.isNotEmpty() -> {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.write(concatKeyValues(request.formBody).toByteArray(Charsets.UTF_8))
            }

            request.jsonBody.isNotBlank() -> {
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.write(request.jsonBody.toByteArray(Charsets.UTF_8))
            }

            request.contentBody.isNotEmpty() -> {
                connection.setRequestProperty("Content-Type", "application/octet-stream")
                connection.outputStream.write(request.contentBody)
            }
        }
    }

    /**
     * A ServerResponse over the live connection that reads the body once and, when withCache is
     * true, mirrors what it reads into cachedResponse for storage.
     */
    internal class HttpUrlConnectionResponse(
            private val connection: HttpURLConnection,
            withCache: Boolean) : ServerResponse {
        private var bodyText: String = ""

        val cachedResponse: JSONObject?

        init {
            // Built eagerly, so constructing this object reads responseCode, which sends the
            // request if it has not been sent; it is null when caching is off.
            cachedResponse = if (withCache) {
                JSONObject().apply { put("responseCode", connection.responseCode) }
            } else {
                null
            }
        }

        override fun getResponseBody(): String {
            // An empty bodyText means not yet read, so an empty body is fetched again on every
            // call.
            if (bodyText.isEmpty()) {
                var inputStream: InputStream? = null
                try {
                    // Below BAD_REQUEST the body comes from inputStream and otherwise from
                    // errorStream, since inputStream throws for error statuses.
                    inputStream = if (connection.responseCode < ResponseStatus.BAD_REQUEST.code) {
                        connection.inputStream
                    } else {
                        connection.errorStream
                    }
                    // A read failure is swallowed and leaves bodyText empty.
                    bodyText = IOUtils.toString(inputStream, Charset.forName("UTF-8"))
                } catch (ignored: Throwable) {
                }

                try {
                    inputStream?.close()
                } catch (ignored: Throwable) {
                }

                // A blank body is not stored, so the cached replay later returns "".
                cachedResponse?.let { json ->
                    if (bodyText.isNotBlank()) {
                        json.put("body", bodyText)
                    }
                }
            }
            return bodyText
        }

        /**
         * Reads the Location header and, when caching, puts a non-blank value at the top level of
         * cachedResponse.
         */
        override fun getResponseHeader(): String {
            var location: String? = ""
            try {
                location = connection.getHeaderField("Location")
            } catch (ignored: Throwable) {
            }
            cachedResponse?.let { json ->
                if (location!!.isNotBlank()) {
                    json.put("Location", location)
                }
            }
            return location!!
        }

    }

    /**
     * Replays a stored entry as a ServerResponse so the same responseParser can run on cached
     * data; body and Location default to "" when they are missing.
     */
    internal class CachedHttpResponse(private val jsonObject: JSONObject) : ServerResponse {

        override fun getResponseBody(): String {
            var body = ""
            try {
                body = jsonObject.optString("body", "")
            } catch (ignored: Throwable) {
            }
            return body
        }



        override fun getResponseHeader(): String {
            var location = ""
            try {
                // Location is read from the top level, where getResponseHeader above stores it.
                location = this.jsonObject.optString("Location", "")
            } catch (ignored: Throwable) {
            }
            return location
        }
    }
}
