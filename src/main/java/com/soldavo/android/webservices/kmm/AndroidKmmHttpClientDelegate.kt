/*
 * Runs each HTTP request on the IO dispatcher and races it against a timer, reporting the outcome
 * to a callback at most once. The request coroutine and the timer share the connection, the
 * response and the timer handle, and an atomic flag decides which of them invokes the callback.
 * The timer must be stored before the lazy request starts, and the outer coroutine waits on the
 * timer until it ends or is cancelled.
 */
package com.soldavo.android.webservices.kmm

import com.soldavo.kmm.library.native_.NativeHttpClientDelegate
import com.soldavo.kmm.library.webservice.HttpResponse
import com.soldavo.kmm.library.webservice.ServerRequest
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AndroidKmmHttpClientDelegate : NativeHttpClientDelegate {

    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    fun executeRequest(
        request: ServerRequest,
        callback: (HttpResponse?) -> Unit,
    ) {
        var connection: HttpURLConnection? = null
        // Stays UndefinedResponse if the connection can't be opened or any setup step throws; the
        // timer uses this marker to tell an unfinished request from a finished one.
        var response: HttpResponse? = UndefinedResponse()
        var timerJob: Deferred<*>? = null
        // Set by whichever coroutine invokes the callback, so it is invoked only once.
        val delivered = AtomicBoolean(false)

        CoroutineScope(dispatcher).launch {
            runCatching {
                // A non-positive custom timeout falls back to the default, so customTimeout 0
                // gives 15000 ms for the connect timeout, the read timeout and the overall timer
                // alike.
                val timeoutMs = request.customTimeout.let { timeout ->
                    if (timeout > 0L) timeout else 15000
                }

                // Started once the timer is in timerJob, so a quick response always finds it to cancel.
                val requestJob = CoroutineScope(dispatcher).launch(start = CoroutineStart.LAZY) {
                    runCatching {
                        connection = (URL(request.url).openConnection() as? HttpURLConnection)

                        connection?.let { conn ->
                            conn.connectTimeout = timeoutMs.toInt()
                            conn.readTimeout = timeoutMs.toInt()

                            val method = request.method
                            val body = request.body

                            runCatching {
                                conn.requestMethod = method.name

                                request.headers.forEach { (header, value) ->
                                    conn.setRequestProperty(header, value)
                                }

                                // A blank body sends nothing and leaves doOutput off, so no output
                                // stream is opened.
                                if (body.isNotBlank()) {
                                    conn.doOutput = true
                                    conn.outputStream.write(body.toByteArray())
                                }

                                // Assigned only after the method, headers and body are set without
                                // error, which is what keeps the timer from replacing it with a
                                // timeout.
                                response = WrappedHttpResponse(conn)
                            }
                        }
                    }

                    runCatching {
                        // Cancelling makes the timer's delay throw, so its onSuccess branch never
                        // runs.
                        timerJob?.cancel()
                    }

                    if (delivered.compareAndSet(false, true)) {
                        callback.invoke(response)
                    }
                }

                // Timer that disconnects and reports a timeout unless cancelled by the request first
                val deferred = CoroutineScope(dispatcher).async {
                    runCatching {
                        delay(timeoutMs.toLong())
                    }.onSuccess {
                        if (delivered.compareAndSet(false, true)) {
                            runCatching {
                                timerJob = null

                                // Only a request that never produced a response is reported as
                                // timed out, and disconnecting ends the connection the request
                                // coroutine may still be using.
                                if (response is UndefinedResponse) {
                                    response = TimeoutResponse()
                                    runCatching { connection?.disconnect() }
                                }

                                callback.invoke(response)
                            }
                        }
                    }
                }
                timerJob = deferred
                requestJob.start()

                // Keeps the outer coroutine alive until the timer completes or the request cancels
                // it.
                deferred.await()
            }
        }
    }
}
