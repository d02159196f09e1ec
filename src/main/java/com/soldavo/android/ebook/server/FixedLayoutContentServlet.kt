/*
 * Serves a book's files over HTTP from a base directory, decrypting them with the AES key and
 * media key given at construction. A request whose resolved path leaves the base directory gets
 * 404. HTML and XHTML pages are decrypted, decoded as UTF-8 and get read-along script tags
 * injected before </head>. Other files are decrypted or, if that fails, copied as stored. Errors
 * end in status 500 instead of an exception.
 */
package com.soldavo.android.ebook.server

import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.MimeType

import java.io.File
import java.io.FileInputStream

import javax.crypto.spec.SecretKeySpec
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.apache.commons.io.IOUtils

class FixedLayoutContentServlet(private val baseLocation: String, private val decryptionKey: ByteArray, private val mediaKey: String) : HttpServlet() {
    /**
     * Under this pattern, request.pathInfo is the remainder after /fixedlayoutcontent, which doGet
     * appends to baseLocation.
     */
    val servletMapping = "/fixedlayoutcontent/*"

    private val aesCryptoUtil = AESCryptoUtil()

    override fun doGet(request: HttpServletRequest?, response: HttpServletResponse?) {
        if (request != null && response != null) {
            try {
                val path = baseLocation + request.pathInfo

                // Blocks paths such as /../other that would resolve outside baseLocation.
                if (!isInsideBaseLocation(path)) {
                    response.status = 404
                    return
                }

                // Both checks are needed because ".xhtml" does not contain ".htm"; ".html" does.
                if (path.contains(".htm") || path.contains(".xhtml")) {
                    var fileInputStream: FileInputStream? = null
                    try {
                        fileInputStream = FileInputStream(File(path))
                        val decrypt = aesCryptoUtil
                                .decrypt(IOUtils.toByteArray(fileInputStream),
                                        SecretKeySpec(decryptionKey, "AES"), mediaKey)
                        val html = String(decrypt, Charsets.UTF_8)

                        // inject in Javascript content
                        val headSplit = html.split("</head>")
                        var page = ""
                        // With exactly one </head>, the split gives the head part and the body
                        // part, and the scripts go between them.
                        if (headSplit.size == 2 && !TextUtils.isEmpty(headSplit[0])) {
                            page += headSplit[0]
                        }
                        page += "<script type=\"application/javascript\" src=\"/resource/readalong.js\"></script>\n"
                        // These wrappers store the arguments in page-global variables and call
                        // initialize, connect and disconnect, so those functions must be defined
                        // by readalong.js or the page.
                        page += "<script>" +
                                "function setupPage(_port,_mediaActiveClass,_json,_setupCompleteCallback,_textHighlightCompleteCallback)" +
                                "{port=_port;mediaActiveClass=_mediaActiveClass;json=_json;setupCompleteCallback=_setupCompleteCallback;textHighlightCompleteCallback=_textHighlightCompleteCallback;initialize();}" +
                                "function invokeConnect(){connect();}function invokeDisconnect(){disconnect();}" +
                                "</script>\n"
                        // Without any </head>, the scripts come first, then the whole page, then a
                        // closing </head>.
                        if (headSplit.size == 1 && !TextUtils.isEmpty(headSplit[0])) {
                            page += headSplit[0]
                        }
                        page += "</head>"
                        if (headSplit.size == 2 && !TextUtils.isEmpty(headSplit[1])) {
                            page += headSplit[1]
                        }

                        response.contentType = MimeType.fromExtension(MimeTypeMap.getFileExtensionFromUrl(path)).mimeType
                        IOUtils.write(page.toByteArray(Charsets.UTF_8), response.outputStream)
                        return
                    } catch (t: Throwable) {
                        // fall through
                    } finally {
                        try {
                            IOUtils.closeQuietly(fileInputStream)
                        } catch (t: Throwable) {
                            // don't care
                        }

                    }

                    // Reached only if decrypting or writing the page threw; the page is never
                    // served as stored.
                    response.status = 500
                    return
                }

                response.contentType = MimeType.fromExtension(MimeTypeMap.getFileExtensionFromUrl(path)).mimeType
                // Tracks whether any attempt, decrypted or plain, wrote the file to the response.
                var success = false

                var fileInputStream: FileInputStream? = null
                try {
                    fileInputStream = FileInputStream(File(path))
                    val decrypt = aesCryptoUtil
                            .decrypt(IOUtils.toByteArray(fileInputStream),
                                    SecretKeySpec(decryptionKey, "AES"),
                                    mediaKey)

                    // Decryption finishes before anything is written, so a failed decrypt writes
                    // no bytes before the plain copy.
                    IOUtils.write(decrypt, response.outputStream)
                    success = true
                } catch (t: Throwable) {
                    // fall through
                } finally {
                    try {
                        IOUtils.closeQuietly(fileInputStream)
                    } catch (t: Throwable) {
                        // don't care
                    }

                }

                // not encrypted, serve the file as it is
                if (!success) {
                    // The first stream was already closed in the finally block; a new one is
                    // opened for the plain copy.
                    fileInputStream = null
                    try {
                        fileInputStream = FileInputStream(File(path))
                        IOUtils.copy(fileInputStream, response.outputStream)
                        success = true
                    } catch (t: Throwable) {
                        // fall through
                    }

                }

                if (success) {
                    try {
                        // Sets the content type again after a successful write, and turns a
                        // failure here into status 500.
                        response.contentType = MimeType.fromExtension(MimeTypeMap.getFileExtensionFromUrl(path)).mimeType
                    } catch (t: Throwable) {
                        response.status = 500
                    }

                } else {
                    response.status = 500
                }

                try {
                    // Closes the stream opened for the plain copy, which no finally block covers.
                    IOUtils.closeQuietly(fileInputStream)
                } catch (t: Throwable) {
                    // don't care
                }

            } catch (t: Throwable) {
                response.status = 500
            }
        }

    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check. Example:
     * base /data/book and path /data/book/../x give /data/x, whose ancestors /data and / never
     * equal /data/book, so the result is false.
     */
    private fun isInsideBaseLocation(path: String): Boolean {
        val base = File(baseLocation + File.separator).canonicalFile
        var current: File? = File(path).canonicalFile
        while (current != null) {
            if (current == base) {
                return true
            }
            current = current.parentFile
        }
        return false
    }
}
