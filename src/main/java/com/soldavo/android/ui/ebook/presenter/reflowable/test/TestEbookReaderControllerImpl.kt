/*
 * Opens a test ebook from a deeplink. It parses the content id and tokens out of the link, asks a
 * media-info web service for the archive's download URL and decryption key, downloads the zip into
 * an offline-content folder, unzips it there and hands the result to the registered callback. Work
 * runs on IO coroutines, while every callback notification is posted on the Main dispatcher. The
 * instance fields are shared state between these steps: initialize must fill them before
 * queueDownload reads them, and onStoragePermissionGranted reuses whatever initialize stored.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.test

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import com.soldavo.android.bean.Environment
import com.soldavo.android.download.DownloadException
import com.soldavo.android.download.StorageUtil
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.webservices.HttpRequest
import com.soldavo.android.webservices.client.HttpClientService
import com.soldavo.android.webservices.responseparser.StringParser

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipFile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject

class TestEbookReaderControllerImpl: TestEbookReaderController {

    companion object {

        /**
         * Converts a JSON array of integers to bytes by keeping each value's low 8 bits, so 200
         * becomes -56; any failure yields an empty array, never a partial one.
         */
        private fun jsonIntArrayToByteArray(array: JSONArray): ByteArray {
            return try {
                val byteArray = ByteArray(array.length())
                for(i in 0 until array.length()) {
                    byteArray[i] = array.getInt(i).toByte()
                }
                byteArray
            } catch (t: Throwable) {
                ByteArray(0)
            }
        }

        /**
         * Gets the resource size from a HEAD request's Content-Length header; returns 0 if the
         * status is not 200, the header is absent or anything throws.
         */
        private fun getRemoteFileSize(url: String): Long {
            var size: Long = 0
            var urlConnection: HttpURLConnection? = null

            try {
                val url = URL(url)
                urlConnection =
                    url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "HEAD"
                urlConnection.connect()

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val contentLength = urlConnection.headerFields["Content-Length"]
                    // headerFields maps each header name to a list of values; only the first is
                    // used.
                    size = (contentLength?.get(0))?.toLong() ?: 0L
                }
            } catch (_: Throwable) {
            } finally {
                // Runs even when the connection never opened, so it has its own catch.
                try { urlConnection?.disconnect() } catch (_: Throwable) {  }
            }

            return size
        }
    }

    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()

    private var callback: TestEbookReaderController.Callback? = null

    /**
     * Filled from the deeplink query by extractDeeplinkData; mediaKey also names the download
     * folder and the zip file.
     */
    private var mediaKey: String = ""
    private var contentId: Long = 0
    private var authToken: String = ""
    private var mediaToken: String = ""
    /**
     * Set from the media-info response; initialize stops with an error while it is blank.
     */
    private var downloadUrl: String = ""
    private var downloadLocation: String = ""
    /**
     * Stays empty until the media-info response provides it, and is passed unchanged to
     * onBookLoaded.
     */
    private var decryptionKey: ByteArray = ByteArray(0)

    /**
     * Bytes written so far and the expected total, read by the progress coroutine in download to
     * compute percentages.
     */
    private var fileDownloadProgress: Long = 0
    private var fileDownloadSize: Long = 0
    /**
     * Keeps the progress loop in download running; cleared when download finishes and by
     * onInactive.
     */
    private var shouldMonitorProcessingProgress: Boolean = false
    /**
     * Volatile because deleteDownload sets it from another coroutine while the loop in download
     * polls it between reads.
     */
    @Volatile
    private var cancelDownload: Boolean = false

    override fun onActive(callback: TestEbookReaderController.Callback) {
        this.callback = callback as TestEbookReaderController.Callback
    }

    override fun onInactive() {
        callback = null
        shouldMonitorProcessingProgress = false
    }

    /**
     * Runs the launch sequence on an IO coroutine. Any failure, including a null deeplink or a
     * blank download URL, ends in one generic onError posted on Main.
     */
    override fun initialize(deeplink: Uri?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (deeplink == null) {
                    throw Exception()
                }

                // Both helpers swallow their own exceptions, so a bad link or failed request shows
                // up only as the blank downloadUrl checked below.
                extractDeeplinkData(deeplink)
                fetchDownloadLocationAndDecryptionKey()

                if (downloadUrl.isBlank()) {
                    throw Exception()
                }

                queueDownload()

            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError("Something went wrong while launching the reader.")
                }
            }
        }
    }

    /**
     * Restarts the download after permission is granted, using the fields set by the earlier
     * initialize.
     */
    override fun onStoragePermissionGranted() {
        CoroutineScope(Dispatchers.IO).launch {
            queueDownload()
        }
    }

    /**
     * Sets cancelDownload first so a running download loop stops writing, then removes stored
     * ebook data for contentId and the whole download folder; errors are ignored.
     */
    override fun deleteDownload() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                cancelDownload = true
                frameworkService.ebookDataManager.deleteDataForContent(contentId)
                FileUtils.deleteDirectory(File(downloadLocation))
            } catch (_: Throwable) { }
        }
    }

    @Throws(DownloadException::class)
    private suspend fun queueDownload() {
        // Runtime permission checks exist only from API 23 (M); older versions grant storage
        // access at install, so they count as granted.
        val permissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(
                frameworkService.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

        if (!permissionGranted) { // PERMISSION NOT GRANTED, REQUEST IT
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onRequestStoragePermission()
            }
            // Returns without downloading; onStoragePermissionGranted runs this method again.
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            callback?.onDownloadProgress(0)
        }

        // Reset so a cancel left over from an earlier attempt does not stop this one.
        cancelDownload = false
        downloadLocation = StorageUtil(frameworkService.context).generateOfflineContentLocation(mediaKey)

        val file = File(downloadLocation, "${mediaKey}.zip")
        // Creates the folder so RandomAccessFile can open the zip inside it.
        file.parentFile.mkdirs()

        // False covers both errors and cancellation, so a cancel through deleteDownload also
        // reports "Failed to download file".
        val result = download(file)

        if (result) {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onProcessingProgress(0)
            }
            if(unzipZippedDownload(file)) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onBookLoaded(
                        TestTitleData(
                            contentId,
                            mediaKey,
                            downloadLocation,
                            decryptionKey
                        )
                    )
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError("Failed to unzip file")
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError("Failed to download file")
            }
        }
    }

    /**
     * Streams downloadUrl into localFile and returns true only when the stream ended without a
     * cancel; any exception returns false. The finally block stops the progress reporter and
     * closes resources in reverse order of opening.
     */
    private suspend fun download(localFile: File): Boolean {
        var file: RandomAccessFile? = null
        var conn: HttpURLConnection? = null
        var ins: InputStream? = null
        var bis: BufferedInputStream? = null

        try {
            val data = ByteArray(23552)
            var byteCount: Int

            conn = URL(downloadUrl).openConnection() as HttpURLConnection

            conn.addRequestProperty("Content-Type", "binary/octet-stream")
            fileDownloadProgress = 0L
            // Progress was just reset, so the range always starts at byte 0.
            conn.addRequestProperty("Range", "bytes=$fileDownloadProgress-")
            conn.connect()
            ins = conn.inputStream
            bis = BufferedInputStream(ins)

            fileDownloadProgress = 0L
            // The size comes from a separate HEAD request, not from this connection.
            fileDownloadSize = getRemoteFileSize(downloadUrl)

            shouldMonitorProcessingProgress = true
            // Report download progress periodically until the download ends
            CoroutineScope(Dispatchers.IO).launch {
                while (shouldMonitorProcessingProgress) {
                    // Percent is progress over size times 100, so 5,000,000 of 20,000,000 bytes
                    // reports 25; one report is sent every 1.5 seconds.
                    val percent = ((fileDownloadProgress.toFloat() / fileDownloadSize.toDouble()) * 100.0).toInt()
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onDownloadProgress(percent)
                    }
                    delay(1500L)
                }
            }
            file = RandomAccessFile(localFile, "rw")

            // Sizes the file to the reported length; writes then start at offset 0 and move
            // forward in order.
            file.setLength(fileDownloadSize)

            byteCount = bis.read(data)
            // read returns -1 at end of stream, and the cancel flag is checked once per buffer.
            while (!cancelDownload && byteCount > 0) {
                file.write(data, 0, byteCount)
                fileDownloadProgress += byteCount
                byteCount = bis.read(data)
            }

            // A cancelled download returns false even though some bytes were written.
            return !cancelDownload
        } catch (t: Throwable) {

        } finally {
            shouldMonitorProcessingProgress = false
            try { file?.close() } catch (t: Throwable) { }
            try { bis?.close() } catch (t: Throwable) { }
            try { ins?.close() } catch (t: Throwable) { }
            try { conn?.disconnect() } catch (t: Throwable) { }
        }

        return false
    }

    /**
     * Extracts the zip's entries under downloadLocation and returns true once all have been
     * processed. Any exception returns false and can leave some files already extracted.
     */
    private fun unzipZippedDownload(file: File): Boolean {
        var zipFile: ZipFile? = null
        try {
            zipFile = ZipFile(file.path)

            val entries = zipFile.entries()
            val baseDirectory = File(downloadLocation).canonicalFile

            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                // Canonical paths resolve ".." segments and links, so the containment check
                // compares real locations.
                val entryDestinationFile = File(baseDirectory, entry.name).canonicalFile

                // An entry that would land outside the base directory, such as "../x", is skipped
                // and the unzip goes on.
                if (!isInsideDirectory(baseDirectory, entryDestinationFile)) {
                    continue
                }

                // WRITE FILES
                // SKIP ENTRIES THAT ALREADY EXIST
                if (entryDestinationFile.exists()) {
                    continue
                }

                if (entry.isDirectory) {
                    entryDestinationFile.mkdirs()
                } else {
                    entryDestinationFile.parentFile.mkdirs()

                    var ins: InputStream? = null
                    var fos: FileOutputStream? = null
                    try {
                        fos = FileOutputStream(entryDestinationFile)
                        ins = zipFile.getInputStream(entry)
                        IOUtils.copy(ins, fos)
                    } finally {
                        IOUtils.closeQuietly(ins)
                        IOUtils.closeQuietly(fos)
                    }
                }
            }
            return true
        } catch (t: Throwable) {

        } finally {
            try { zipFile?.close() } catch (t: Throwable) { }
        }
        return false
    }

    /**
     * Tests containment by string prefix plus a separator, so "/data/book" contains
     * "/data/book/a.html" but not "/data/books/a.html"; both paths are canonical when called from
     * unzipZippedDownload.
     */
    private fun isInsideDirectory(baseDirectory: File, target: File): Boolean {
        val basePath = baseDirectory.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return target.path == basePath || target.path.startsWith(prefix)
    }

    /**
     * Reads a link shaped like ".../<contentId>?mediaKey=..&authToken=..&mediaToken=..", where the
     * id is the text between the last "/" and the last "?". Unknown keys are ignored. A parse
     * error is swallowed, so later parameters go unread and fields keep their earlier values.
     */
    private fun extractDeeplinkData(deeplink: Uri) {
        try {
            val deeplinkString = deeplink.toString()
            contentId = deeplinkString.substring(
                (deeplinkString.lastIndexOf("/") + 1),
                (deeplinkString.lastIndexOf("?"))
            ).toLong()
            val params = deeplinkString.split("?")[1].split("&")

            for (param in params) {
                // A value containing "=" is cut at its first "=", and a parameter without "="
                // throws and ends parsing.
                val keyVal = param.split("=")
                when (keyVal[0]) {
                    "mediaKey" -> mediaKey = keyVal[1]
                    "authToken" -> authToken = keyVal[1]
                    "mediaToken" -> mediaToken = keyVal[1]
                }
            }
        } catch (t: Throwable) {

        }
    }

    /**
     * Chooses the media-info endpoint by environment, sends the media token as a header and the
     * auth token on the request, and reads downloadLocation and encryptionKey from the JSON body.
     * Failures are swallowed and leave downloadUrl blank, which initialize reports as an error.
     */
    private fun fetchDownloadLocationAndDecryptionKey() {
        try {
            // Any environment other than the three listed falls back to the dev endpoint.
            val url = when(frameworkService.environment) {
                Environment.TEST -> "https://media-ws-test.private.app.example/media-info"
                Environment.STAGING -> "https://media-ws-phase2.private.app.example/media-info"
                Environment.PROD -> "https://media-ws.app.example/media-info"
                else -> "https://media-ws-dev.private.app.example/media-info"
            }

            // The client gets the full endpoint URL, so the request's relative URL is empty.
            val httpClient = HttpClientService.newHttpClient(url)

            val headers = HashMap<String, String>()
            headers["media-token"] = mediaToken
            val httpResponse = httpClient.execute(
                HttpRequest.Builder<Any>()
                    .setRelativeUrl("")
                    .setAuthToken(authToken)
                    .setHeaderParameters(headers)
                    .setResponseParser(StringParser())
                    .build()
            )

            if (httpResponse != null) {
                val data = httpResponse.data as String?
                if (data != null) {
                    val json = JSONObject(data)
                    // getString throws when the key is missing, which also skips reading the
                    // encryption key.
                    downloadUrl = json.getString("downloadLocation")
                    val encryptionKeyIntArray = json.getJSONArray("encryptionKey")
                    decryptionKey = jsonIntArrayToByteArray(encryptionKeyIntArray)
                }
            }
        } catch (t: Throwable) { }
    }
}
