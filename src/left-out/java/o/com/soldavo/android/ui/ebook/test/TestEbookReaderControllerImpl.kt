/*
 * Downloads an ebook archive named by a deeplink, unpacks it into a folder named after the media
 * key, and reports progress, errors and the loaded title to a registered callback. initialize
 * parses the deeplink's path id and query parameters, then asks a media-info service for a
 * download URL and key. It falls back to a URL built from the media key, checks the key and media
 * key, and then downloads and extracts the archive on IO coroutines. All state lives in mutable
 * fields shared across coroutines: the download loop advances fileDownloadProgress while a monitor
 * coroutine polls it, and deleteDownload sets cancelDownload to stop the loop. Every report goes
 * through callback?, so anything sent while onActive has not set a callback, or after onInactive,
 * is dropped.
 */
package o.com.soldavo.android.ui.ebook.test

import android.net.Uri
import com.soldavo.android.bean.Environment
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.zip.ZipFile
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils
import com.soldavo.android.util.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class TestEbookReaderControllerImpl : TestEbookReaderController {
    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    /**
     * Set by onActive and cleared by onInactive; each report posted while this is null is silently
     * lost.
     */
    private var callback: Callback? = null
    private var initialized: Boolean = false

    private var mediaKey: String = ""
    private var authToken = ""
    private var mediaToken: String = ""
    private var downloadUrl = ""
    private var downloadLocation = ""
    /**
     * An empty array means no key; the deeplink's ebookKey fills it first, and a successful
     * media-info response then replaces it.
     */
    private var decryptionKey = ByteArray(0)
    /**
     * Numeric id taken from the deeplink's last path segment.
     */
    private var contentId = 0L
    private var isFixedLayoutEbook = false
    private var isReadAlongEbook = false
    /**
     * Bytes written so far in the current download; with fileDownloadSize, the monitor turns this
     * into a percentage.
     */
    private var fileDownloadProgress = 0L
    private var fileDownloadSize = 0L
    /**
     * Keeps the monitor coroutine looping; queueDownload and onInactive both clear it.
     */
    private var shouldMonitorProcessingProgress = false
    /**
     * Set by deleteDownload and checked before each chunk write in queueDownload.
     */
    private var cancelDownload = false

    override fun onActive(callback: Any) {
        // A callback object that is not a Callback throws ClassCastException here.
        this.callback = callback as Callback
    }

    override fun onInactive() {
        callback = null
        shouldMonitorProcessingProgress = false
    }

    override fun initialize(deeplink: Uri?) {
        // Returns at once; the outcome arrives only through the callback.
        CoroutineScope(Dispatchers.IO).launch {
            initializeDownload(deeplink)
        }
    }

    override fun deleteDownload() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Setting the flag first makes a running download loop stop before its folder is
                // removed; any failure in this block is swallowed.
                cancelDownload = true
                frameworkService.ebookDataManager.deleteDataForContent(contentId)
                FileUtils.deleteDirectory(File(downloadLocation))
            } catch (t: Throwable) {}
        }
    }

    private suspend fun initializeDownload(deeplink: Uri?) {
        try {
            // A null deeplink takes the same error path as any other failure.
            if (deeplink == null) throw Exception()
            extractDeeplinkData(deeplink)
            // The service's values replace the deeplink's only when it answers HTTP 200 with valid
            // fields.
            fetchDownloadLocationAndDecryptionKey()

            if (downloadUrl.isBlank()) {
                downloadUrl = "https://s3.amazonaws.com/com.example.download/$mediaKey.zip"
            }

            // A key must have come from either the deeplink or the service.
            if (decryptionKey.isEmpty() || mediaKey.isBlank()) throw Exception()
            // mediaKey becomes a folder and file name, so "book1" passes but "a/b" or ".." is
            // rejected.
            if (!isSinglePathSegment(mediaKey)) throw Exception()

            queueDownload()
        } catch (t: Throwable) {
            CoroutineScope(Dispatchers.IO).launch {
                // Every failure in the steps above gets this same message.
                callback?.onError("Something went wrong while launching the reader.")
            }
        }
    }

    private fun fetchDownloadLocationAndDecryptionKey() {
        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            // The else branch covers every environment value other than the three listed.
            val env: String = when (frameworkService.environment) {
                Environment.TEST -> "https://media-ws-test.private.media-service.example/media-info"
                Environment.STAGING -> "https://media-ws-staging.private.media-service.example/media-info"
                Environment.PROD -> "https://media-ws.private.media-service.example/media-info"
                else -> "https://media-ws-dev.private.media-service.example/media-info"
            }

            val url = URL(env)
            connection = url.openConnection() as HttpURLConnection
            connection.setRequestProperty("media-token", mediaToken)
            connection.setRequestProperty("Authorization", "Bearer $authToken")

            // Reading responseCode sends the request.
            val responseCode = connection.responseCode

            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.inputStream
                val responseString = IOUtils.toString(inputStream, Charset.defaultCharset())
                val responseJSONObject = JSONObject(responseString)

                // A missing field throws here, so the outer catch leaves the URL and the
                // deeplink's key unchanged.
                downloadUrl = responseJSONObject.getString("downloadLocation")

                val key = responseJSONObject.getJSONArray("encryptionKey")
                decryptionKey =
                    try {
                        ByteArray(key.length()).apply {
                            for (i in 0 until key.length()) {
                                // Each integer is cut to its low byte, so 200 becomes -56.
                                this[i] = key.getInt(i).toByte()
                            }
                        }
                    } catch (e: Throwable) {
                        // An entry that is not an integer yields an empty key, which makes
                        // initializeDownload fail.
                        ByteArray(0)
                    }
            }
        } catch (ignored: Throwable) {} finally {
            try {
                inputStream?.close()
            } catch (ignored: Throwable) {}

            // connection is null when the URL could not be opened, so there is nothing to
            // disconnect.
            if (connection == null) return

            try {
                connection.disconnect()
            } catch (ignored: Throwable) {}
        }
    }

    /**
     * Example: "book1" passes, while ".", "..", "x/y", "x\\y" or a name with a NUL character
     * fails.
     */
    private fun isSinglePathSegment(name: String): Boolean =
        name != "." && name != ".." &&
            name.indexOf('/') < 0 && name.indexOf('\\') < 0 &&
            name.indexOf(File.separatorChar) < 0 && name.indexOf('\u0000') < 0

    private fun extractDeeplinkData(deeplink: Uri) {
        try {
            val deeplinkString = deeplink.toString()

            // For "…/ebook/12345?mediaKey=abc" this yields 12345; with no "?", substring throws
            // and the outer catch abandons all further parsing.
            contentId = deeplinkString.run {
                substring(
                    lastIndexOf("/") + 1,
                    lastIndexOf("?")
                )
            }.toLong()

            // Matches "fixedlayout" anywhere in the deeplink, ignoring case.
            isFixedLayoutEbook = deeplinkString
                .indexOf("fixedlayout", 0, true) > -1

            // Uses only the text between the first "?" and any second "?".
            val parts = deeplinkString.split("?")[1].split("&")
            for (part in parts) {
                // A parameter without "=" makes keyValue[1] throw, and the outer catch then skips
                // every later parameter.
                val keyValue = part.split("=")
                when (keyValue[0]) {
                    "readAlong" -> {
                        try {
                            // toBoolean is true only for "true" in any letter case.
                            isReadAlongEbook = keyValue[1].toBoolean()
                        } catch (ignored: Throwable) {}
                    }
                    "mediaKey" -> mediaKey = keyValue[1]
                    "ebookKey" -> {
                        var key = keyValue[1]
                        // The value is percent-decoded before parsing, so "%5B1%2C2%5D" becomes
                        // "[1,2]".
                        key = URLDecoder.decode(key, "utf-8")
                        try {
                            val jsonArray = JSONArray(key)
                            decryptionKey = ByteArray(jsonArray.length())
                            for (i in 0 until jsonArray.length()) {
                                // Each element must be a decimal string in -128..127; an element
                                // that fails stops the filling, and the bytes not yet set stay
                                // zero.
                                decryptionKey[i] = jsonArray.getString(i).toByte()
                            }
                        } catch (ignored: Throwable) {}

                    }
                    "authToken" -> authToken = keyValue[1]
                    "mediaToken" -> mediaToken = keyValue[1]
                }
            }
        } catch (ignored: Throwable) {}
    }

    private fun startMonitoringProcessingProgress() {
        CoroutineScope(Dispatchers.IO).launch {
            while (shouldMonitorProcessingProgress) {
                // Example: 2300 of 4600 bytes written gives 50.
                val percent = ((fileDownloadProgress.toFloat() / fileDownloadSize.toDouble()) * 100f).toInt()
                // The callback is invoked on the main thread.
                CoroutineScope(Dispatchers.Main).launch { callback?.onDownloadProgress(percent) }
                // Progress is reported every 1.5 seconds until the flag is cleared.
                delay(1500)
            }
        }
    }

    private suspend fun queueDownload() {
        // Despite its name, this scope dispatches each callback on the main thread.
        val currentIoScope = CoroutineScope(Dispatchers.Main)
        currentIoScope.launch { callback?.onDownloadProgress(0) }

        var successful = false

        downloadLocation = Framework.instance.downloadManager.createDownloadLocation(mediaKey)

        val downloadFile = File(downloadLocation, "$mediaKey.zip")
        downloadFile.parentFile.mkdirs()

        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var bufferedInputStream: BufferedInputStream? = null
        var randomAccessFile: RandomAccessFile? = null

        try {
            // Copies the stream in 23 KiB chunks.
            val data = ByteArray(1024 * 23)
            var count: Int

            val url = URL(downloadUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.addRequestProperty("Content-Type", "binary/octet-stream")
            // Asks for bytes from fileDownloadProgress's current value onward, as in "bytes=0-"
            // when nothing has been written yet.
            connection.addRequestProperty("Range", "bytes=$fileDownloadProgress-")
            connection.connect()

            inputStream = connection.inputStream
            bufferedInputStream = BufferedInputStream(inputStream)
            // Reset only after the request has been sent, so the monitor starts from zero.
            fileDownloadProgress = 0L
            // A separate HEAD request supplies the total, which is 0 when it fails.
            fileDownloadSize = getRemoteFileSize(downloadUrl)
            shouldMonitorProcessingProgress = true
            startMonitoringProcessingProgress()

            randomAccessFile = RandomAccessFile(downloadFile, "rw")
            // Pre-sizes the file to the reported length; the loop then writes from offset 0.
            randomAccessFile.setLength(fileDownloadSize)

            count = bufferedInputStream.read(data)
            // read returns -1 at end of stream, and a cancel also ends the loop early.
            while (count > 0 && !cancelDownload) {
                randomAccessFile.write(data, 0, count)
                fileDownloadProgress += count.toLong()
                count = bufferedInputStream.read(data)
            }

            // A cancelled download counts as a failure and reports "Failed to download file".
            successful = !cancelDownload
        } catch (t: Throwable) {
        }

        // Stops the monitor whether or not the download succeeded.
        shouldMonitorProcessingProgress = false

        try {
            randomAccessFile?.close()
        } catch (ignored: Throwable) {}

        try {
            bufferedInputStream?.close()
        } catch (ignored: Throwable) {}

        try {
            inputStream?.close()
        } catch (ignored: Throwable) {}

        try {
            connection?.disconnect()
        } catch (ignored: Throwable) {}

        if (successful) {
            currentIoScope.launch { callback?.onProcessingProgress(0) }
            try {
                val zipFile = ZipFile(downloadFile.path)
                // The trailing separator keeps a sibling such as ".../bookX" from matching the
                // root ".../book".
                val destinationRoot = File(downloadLocation).canonicalPath + File.separator

                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    val entryDestination = File(downloadLocation, entry.name)

                    // Skip entries whose path leads outside the download location
                    if (!entryDestination.canonicalPath.startsWith(destinationRoot)) {
                        continue
                    }

                    // Files and directories that already exist are left as they are and not
                    // overwritten.
                    if (!entryDestination.exists()) {
                        if (entry.isDirectory) {
                            entryDestination.mkdirs()
                        } else {
                            entryDestination.parentFile.mkdirs()
                            var `in`: InputStream? = null
                            val out = FileOutputStream(entryDestination)
                            try {
                                `in` = zipFile.getInputStream(entry)
                                IOUtils.copy(`in`, out)
                            } finally {
                                IOUtils.closeQ(`in`)
                                IOUtils.closeQ(out)
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                // Returns without onBookLoaded, so initialized stays false.
                currentIoScope.launch { callback?.onError("Failed to unzip file") }
                return
            }

            initialized = true
            currentIoScope.launch {
                callback?.onBookLoaded(
                    TestTitleData(
                        contentId,
                        mediaKey,
                        downloadLocation,
                        decryptionKey,
                        isFixedLayoutEbook,
                        isReadAlongEbook
                    )
                )
            }
        } else {
            currentIoScope.launch { callback?.onError("Failed to download file") }
        }
    }

    /**
     * Returns 0 on a non-200 reply, a missing length header or any error.
     */
    private fun getRemoteFileSize(fileUrl: String): Long {
        var res: Long = 0
        var conn: HttpURLConnection? = null
        try {
            val url = URL(fileUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "HEAD"
            conn.connect()
            val responseCode = conn.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val contentType = conn.headerFields["Content-Length"]
                // Only the first value of the header is parsed.
                contentType?.get(0)?.let { res = it.toLong() }
            }
        } catch (ignore: Throwable) {
        } finally {
            try {
                conn?.disconnect()
            } catch (ignore: Throwable) {}
        }
        return res
    }
}
