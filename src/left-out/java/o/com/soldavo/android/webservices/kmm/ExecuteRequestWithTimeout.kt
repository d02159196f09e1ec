/*
 * Runs one HTTP request on a coroutine and races it against a timer coroutine, so the callback
 * runs once with either the response or a timeout result. The two coroutines share the Ref holders
 * for the connection, the response and the timer job, and the AtomicBoolean lets only the first of
 * them to claim it invoke the callback. When the request ends it cancels the timer. When the timer
 * fires first it disconnects the connection and turns an UndefinedResponse into a TimeoutResponse
 * before calling back. The caller suspends until the timer finishes or is cancelled.
 */
package o.com.soldavo.android.webservices.kmm

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import coil.memory.EmptyStrongMemoryCache
import o.com.soldavo.kmm.library.webservice.HttpResponse
import o.com.soldavo.kmm.library.webservice.ServerRequest
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun executeRequestWithTimeout(
    request: ServerRequest,
    cache: EmptyStrongMemoryCache,
    timerJob: Ref.ObjectRef<Deferred<*>?>,
    connectionRef: Ref.ObjectRef<HttpURLConnection?>,
    responseRef: Ref.ObjectRef<HttpResponse?>,
    callbackInvoked: AtomicBoolean,
    callback: (HttpResponse?) -> Unit
) {
    runCatching {
        // Falls back to 15 seconds when the request has no timeout of its own
        val timeout = if (request.customTimeout > 0L) request.customTimeout else 15000L

        val crCoroutineScope = CoroutineScope(cache.weakMemoryCache as CoroutineDispatcher)

        crCoroutineScope.launch {
            runCatching {
                val connection = URL(request.url).openConnection() as? HttpURLConnection
                connectionRef.element = connection
                if (connection != null) {
                    // Zero means no socket limits, so the timer coroutine is the only bound on how
                    // long the request runs.
                    connection.connectTimeout = 0
                    connection.readTimeout = 0

                    val method = request.method
                    val body = request.body

                    connection.requestMethod = method.name

                    request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }

                    if (!body.isBlank()) {
                        connection.doOutput = true
                        val outStream = connection.outputStream
                        outStream.write(body.toByteArray(Charsets.UTF_8))
                    }

                    // The wrapper reads the status and body from the connection only when the
                    // callback asks for them.
                    responseRef.element = WrappedHttpResponse(connection)
                }
            }

            // Stops the timer so it cannot replace the result or disconnect after the request has
            // finished.
            runCatching { timerJob.element?.cancel() }

            // compareAndSet lets at most one of the two coroutines invoke the callback, and a
            // response the timer already marked as timed out is not sent a second time.
            if (responseRef.element !is TimeoutResponse && callbackInvoked.compareAndSet(false, true)) {
                callback.invoke(responseRef.element)
            }
        }

        val fiber = CoroutineScope(cache.weakMemoryCache as CoroutineDispatcher).async {
            runCatching {
                delay(timeout)

                // Disconnects only while no callback has run, to abort a request that is still
                // hanging.
                if (!callbackInvoked.get()) runCatching { connectionRef.element?.disconnect() }

                timerJob.element = null

                // Only a holder still at its UndefinedResponse seed becomes a TimeoutResponse; a
                // null seed reaches the callback as null.
                if (responseRef.element is UndefinedResponse) {
                    responseRef.element = TimeoutResponse()
                }

                if (callbackInvoked.compareAndSet(false, true)) {
                    callback.invoke(responseRef.element)
                }
            }
        }

        timerJob.element = fiber
        // If the request finished before the timer was stored, its cancel saw null, so the timer
        // is cancelled here instead.
        if (callbackInvoked.get()) fiber.cancel()

        // Awaiting a cancelled timer throws CancellationException, which the outer runCatching
        // absorbs.
        fiber.await()
    }
}
