/*
 * Adapts an HttpURLConnection to HttpResponse, reading the status code and body from the
 * connection only when asked. The body is read once and then cached. Any failure gives an empty
 * body or GENERIC_ERROR status.
 */
package com.soldavo.android.webservices.kmm

import java.io.InputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset

import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.kmm.library.model.KMMHttpResponseStatus
import com.soldavo.kmm.library.webservice.HttpResponse
import org.apache.commons.io.IOUtils

class WrappedHttpResponse(
    val connection: HttpURLConnection
) : HttpResponse {

    /**
     * Empty means not yet read, so a body that really is empty is read again on each call.
     */
    private var cachedResponseBody = ""

    override fun getResponseBody(): String {
        runCatching {
            if (cachedResponseBody.isEmpty()) {
                var inputStream: InputStream? = null

                runCatching {
                    // Codes below BAD_REQUEST use the normal stream and all others use the error
                    // stream, so the body of a 404 is still returned.
                    inputStream = if (connection.responseCode < ResponseStatus.BAD_REQUEST.code) {
                        connection.inputStream
                    } else {
                        connection.errorStream
                    }

                    cachedResponseBody = IOUtils.toString(inputStream, Charset.forName("UTF-8"))
                }

                runCatching { inputStream?.close() }
            }

            return cachedResponseBody
        }

        return ""
    }

    override fun getResponseStatus(): KMMHttpResponseStatus {
        runCatching {
            val responseCode = connection.responseCode
            // A code with no matching status entry maps to GENERIC_ERROR.
            return KMMHttpResponseStatus.entries.firstOrNull { it.code == responseCode } ?: KMMHttpResponseStatus.GENERIC_ERROR
        }

        return KMMHttpResponseStatus.GENERIC_ERROR
    }
}
