package o.com.soldavo.android.webservices.client.httpurlconnection

import java.io.InputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import kotlin.jvm.internal.Ref
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.GenericResponse
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.Request
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.ResponseStatus
import o.com.soldavo.android.webservices.ServerResponse
import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Deferred
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.async
import o.kotlinx.coroutines.delay
import o.kotlinx.coroutines.launch
import o.org.apache.commons.io.IOUtils
import org.json.JSONObject

internal class HttpUrlConnectionClient {
    private suspend fun deleteCache() {
        weakMemoryCache.clear()
    }

    private suspend fun executeCachedRequest(cachedJson: Ref.ObjectRef<JSONObject?>, request: Request) {
        cachedJson.element = weakMemoryCache.getCachedResponse(request.cacheResponseWithKey)
    }

    @Throws(Throwable::class)
    private suspend fun executeRequest(request: Request, connection: HttpURLConnection, refResponse: Ref.ObjectRef<Response?>) {
        // A non-positive customTimeout means none was set, so 15 * 1000 = 15000 ms is used.
        var timeout = request.customTimeout
        if (timeout <= 0) {
            timeout = 15 * 1000
        }


        val refJob = Ref.ObjectRef<Deferred<*>?>()
        // Zero disables the connection's own timeouts; the deadline is enforced instead by the job
        // below, which disconnects the connection.
        connection.connectTimeout = 0
        connection.readTimeout = 0

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val method = request.method
                if (method === Method.POST || method === Method.PUT) {
                    writePostPutRequestBody(connection, request)
                }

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
                // Cancelling the timeout job ends the await below early once a response has been
                // produced.
                try {
                    refJob.element?.cancel()
                } catch (ignored: Throwable) {
                }
            }
        }

        try {
            // After the deadline, disconnecting makes a connect or read blocked in the request
            // coroutine throw, which ends it.
            val timeoutJob = CoroutineScope(Dispatchers.IO).async {
                try {
                    delay(timeout.toLong())
                    try {
                        connection.disconnect()
                    } catch (ignored: Throwable) {
                    }
                    refJob.element = null
                    // A failure caused by the forced disconnect is reported as "Timeout" rather
                    // than as its exception text.
                    if (refResponse.element is ErrorResponse) {
                        refResponse.element = ErrorResponse(exception = "Timeout")
                    }
                } catch (ignored: Throwable) {
                    // ignored, job was cancelled
                }
            }

            refJob.element = timeoutJob
            // Cancellation makes await throw; this is caught so execution returns normally.
            timeoutJob.await()
        } catch (ignored: Throwable) {
        }
    }

    private suspend fun pruneCache() {
        weakMemoryCache.prune()
    }

    internal class HttpUrlConnectionResponse(
            private val connection: HttpURLConnection,
            withCache: Boolean) : ServerResponse {
        private var bodyText: String = ""

        val cachedResponse: JSONObject?

        init {
            // Reading responseCode sends the request if it has not been sent yet.
            cachedResponse = if (withCache) {
                JSONObject().apply { put("responseCode", connection.responseCode) }
            } else {
                null
            }
        }

        override fun getResponseBody(): String {
            // The body is read from the stream at most once, unless it came back empty, in which
            // case it is read again on each call.
            if (bodyText.isEmpty()) {
                var inputStream: InputStream? = null
                try {
                    // Statuses of 400 and above have their body on errorStream, not inputStream.
                    inputStream = if (connection.responseCode < ResponseStatus.BAD_REQUEST.code) {
                        connection.inputStream
                    } else {
                        connection.errorStream
                    }
                    bodyText = IOUtils.toString(inputStream, Charset.forName("UTF-8"))
                } catch (ignored: Throwable) {
                }

                try {
                    inputStream?.close()
                } catch (ignored: Throwable) {
                }

                // The body is added to the cache entry only when it has non-whitespace content.
                cachedResponse?.let { json ->
                    if (bodyText.isNotBlank()) {
                        json.put("body", bodyText)
                    }
                }
            }
            return bodyText
        }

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
                // Location is read from a nested "headers" object, and is empty when that object
                // is absent.
                location = this.jsonObject.getJSONObject("headers").optString("Location")
            } catch (ignored: Throwable) {
            }
            return location
        }
    }
}
