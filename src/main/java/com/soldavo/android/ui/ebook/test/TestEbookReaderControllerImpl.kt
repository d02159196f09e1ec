/*
 * Drives a test ebook reader from a deeplink. initialize runs on an IO coroutine: it parses the
 * link, asks a media-info service for a download URL and key, then queueDownload fetches the book
 * zip, unpacks it and gives the activity a fixed-layout or reflowable presenter. The steps share
 * mutable fields, so the order matters: tokens and mediaKey must be parsed before the fetch and
 * the download use them. Results reach the UI only through the callback on the main dispatcher,
 * and onInactive clears it. deleteDownload sets a cancel flag that the copy loop checks.
 */
package com.soldavo.android.ui.ebook.test

import android.net.Uri
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.app.App
import com.soldavo.android.bean.Environment
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutControllerImpl
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutEbookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject

class TestEbookReaderControllerImpl : TestEbookReaderController {

    /**
     * Every UI notification goes through callback?, so after onInactive nulls it nothing reaches
     * the screen. Two places also cast it to TestEbookReaderActivity.
     */
    var callback: TestEbookReaderController.Callback? = null

    override fun onInactive() {
        callback = null
        // Ends the progress monitor loop in queueDownload at its next check, which comes within
        // 1500 ms.
        shouldMonitorProcessingProgress = false
    }

    private val frameworkService = Framework.instance

    internal var isFixedLayoutEbook: Boolean = false
    internal var isReadAlongEbook: Boolean = false
    internal var initialized: Boolean = false
    /**
     * Used as both the download directory key and the zip file name. It is set only when it passes
     * isSinglePathSegment.
     */
    internal var mediaKey: String = ""
    internal var contentId: Long = 0
    internal var authToken: String = ""
    internal var mediaToken: String = ""
    internal var downloadUrl: String = ""
    internal var downloadLocation: String = ""
    /**
     * Filled from the deeplink, then replaced by the service key when that fetch succeeds.
     * initialize aborts if it is still empty.
     */
    internal var decryptionKey: ByteArray = byteArrayOf()

    /**
     * Set by deleteDownload and read before each chunk write in queueDownload.
     */
    private var cancelDownload = false
    /**
     * Content-Length from a HEAD request, or 0 when the size is unknown. The monitor divides
     * fileDownloadProgress, the bytes written so far, by this value.
     */
    private var fileDownloadSize: Long = 0
    private var fileDownloadProgress: Long = 0
    private var shouldMonitorProcessingProgress = false

    /**
     * For a link ending in "/12345?mediaKey=abc&readAlong=true", the text between the last "/" and
     * the last "?" gives contentId 12345. The query is then split into name/value pairs. Any
     * exception, such as no "?" or a non-numeric id, silently stops parsing and keeps the values
     * parsed so far.
     */
    private fun extractDeeplinkData(deeplinkUri: Uri) {
        try {
            val deeplink = deeplinkUri.toString()
            val journeyId = deeplink.substring(deeplink.lastIndexOf("/") + 1, deeplink.lastIndexOf("?"))
            contentId = journeyId.toLong()
            // Fixed layout is chosen if "fixedlayout" appears anywhere in the link, in any letter
            // case.
            isFixedLayoutEbook = deeplink.indexOf("fixedlayout", ignoreCase = true) > -1
            // Each pair is split on "=", so parameter[1] is the text between the first and second
            // "=". A pair with no "=" throws here and ends parsing of all later pairs.
            val parameters: List<List<String>> = deeplink.split("?")[1].split("&").map { it.split("=") }
            for (parameter in parameters) {
                when (parameter[0]) {
                    "ebookKey" -> {
                        // The value is a URL-encoded JSON array. getString coerces number entries,
                        // and toByte accepts only -128..127. If an entry fails, the inner catch
                        // keeps the array as filled so far.
                        val keyArray = URLDecoder.decode(parameter[1], "utf-8")
                        try {
                            val jsonArray = JSONArray(keyArray)
                            decryptionKey = ByteArray(jsonArray.length())
                            for (i in 0 until jsonArray.length()) {
                                decryptionKey[i] = jsonArray.getString(i).toByte()
                            }
                        } catch (t: Throwable) {
                        }
                    }
                    "authToken" -> authToken = parameter[1]
                    "mediaToken" -> mediaToken = parameter[1]
                    "mediaKey" -> if (isSinglePathSegment(parameter[1])) {
                        mediaKey = parameter[1]
                    }
                    "readAlong" -> try {
                        // toBoolean gives true only for "true" in any letter case; any other text
                        // yields false.
                        isReadAlongEbook = parameter[1].toBoolean()
                    } catch (t: Throwable) {
                    }
                }
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * "book1" passes, while "..", "a/b" and "a\\b" fail. The File(name).name check rejects
     * anything File would not keep as the whole name.
     */
    private fun isSinglePathSegment(name: String): Boolean =
        name != "." && name != ".." && !name.contains('/') && !name.contains('\\') &&
            File(name).name == name

    /**
     * The host is chosen by App.instance.environment, and both tokens go as request headers. Only
     * a 200 response is parsed. Any other code or error leaves downloadUrl and decryptionKey
     * unchanged, so the deeplink key survives.
     */
    private fun fetchDownloadLocationAndDecryptionKey() {
        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null

        try {
            val url = when (App.instance.environment) {
                Environment.TEST -> "https://media-ws-test.private.example/media-info"
                Environment.STAGING -> "https://media-ws-staging.private.example/media-info"
                Environment.PROD -> "https://media-ws.private.example/media-info"
                else -> "https://media-ws-dev.private.example/media-info"
            }

            connection = URL(url).openConnection() as HttpURLConnection
            connection.setRequestProperty("media-token", mediaToken)
            connection.setRequestProperty("Authorization", "Bearer $authToken")

            if (connection.responseCode == 200) {
                inputStream = connection.inputStream
                // The body is read with the platform default charset.
                val s: String = IOUtils.toString(inputStream, Charset.defaultCharset())
                val mediaInfoJson = JSONObject(s)
                // The JSON "downloadLocation" field is the URL to fetch; it is not the local
                // downloadLocation field.
                downloadUrl = mediaInfoJson.getString("downloadLocation")
                val decryptionKeyJsonArray = mediaInfoJson.getJSONArray("encryptionKey")
                decryptionKey = try {
                    val decryptionKey = ByteArray(decryptionKeyJsonArray.length())
                    for (i in 0 until decryptionKeyJsonArray.length()) {
                        // getInt then toByte wraps values, so 200 becomes -56. A parse failure
                        // sets an empty key, which makes initialize report an error.
                        decryptionKey[i] = decryptionKeyJsonArray.getInt(i).toByte()
                    }
                    decryptionKey
                } catch (t: Throwable) {
                    byteArrayOf()
                }
            }

        } catch (t: Throwable) {
        } finally {
            try {
                inputStream?.close()
            } catch (t: Throwable) {
            }
            try {
                connection?.disconnect()
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Blocking work runs in line on the caller's IO coroutine. Download errors are reported here
     * through the callback rather than thrown.
     */
    private suspend fun queueDownload() {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onDownloadProgress(0)
        }

        downloadLocation = frameworkService.downloadManager.createDownloadLocation(mediaKey)
        // The zip is saved inside the directory it is later unpacked into.
        val zip = File(downloadLocation, "$mediaKey.zip")
        zip.parentFile.mkdirs()

        var success = false
        var inputStream: InputStream? = null
        var bis: BufferedInputStream? = null
        var connection: HttpURLConnection? = null
        var raf: RandomAccessFile? = null

        try {
            var count: Int
            // 1024 * 23 = 23552-byte read buffer.
            val data = ByteArray(1024 * 23)

            fileDownloadProgress = 0
            connection = URL(downloadUrl).openConnection() as HttpURLConnection
            connection.addRequestProperty("Content-Type", "binary/octet-stream")
            // fileDownloadProgress is 0 here, so the range asks for the whole file.
            connection.addRequestProperty("Range", "bytes=$fileDownloadProgress-")
            connection.connect()

            inputStream = connection.inputStream
            bis = BufferedInputStream(inputStream)

            fileDownloadProgress = 0
            // A separate HEAD request; it returns 0 when the size cannot be learned.
            fileDownloadSize = getRemoteFileSize(downloadUrl)
            shouldMonitorProcessingProgress = true

            CoroutineScope(Dispatchers.IO).launch {
                while (shouldMonitorProcessingProgress) {
                    // At 11776 of 23552 bytes this gives 50. A new main-dispatcher post is made
                    // every 1500 ms.
                    val progress = (fileDownloadProgress.toFloat() / fileDownloadSize.toDouble() * 100.0f).toInt()
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onDownloadProgress(progress)
                    }
                    delay(1500)
                }
            }

            raf = RandomAccessFile(zip, "rw")
            // Preallocates the file to the expected size; the writes then fill it from the start.
            raf.setLength(fileDownloadSize)

            count = bis.read(data)
            // Stops at end of stream, when read returns -1, or before the next chunk once
            // deleteDownload has set the flag.
            while (!cancelDownload && count > 0) {
                raf.write(data, 0, count)
                fileDownloadProgress += count.toLong()
                count = bis.read(data)
            }

            // A cancelled or failed download leaves success false, which leads to the "Failed to
            // download file" branch.
            success = !cancelDownload

            shouldMonitorProcessingProgress = false
        } catch (t: Throwable) {
            shouldMonitorProcessingProgress = false
        } finally {
            try {
                raf?.close()
            } catch (t: Throwable) {
            }
            try {
                bis?.close()
            } catch (t: Throwable) {
            }
            try {
                inputStream?.close()
            } catch (t: Throwable) {
            }
            try {
                connection?.disconnect()
            } catch (t: Throwable) {
            }
        }

        if (success) {
            // Unzip downloaded file
            CoroutineScope(Dispatchers.Main).launch {
                (callback as? TestEbookReaderActivity)?.progressLabel?.text = "Processing...0%"
            }
            var zipFile: ZipFile? = null
            try {
                val targetDirectory = File(downloadLocation)
                // The trailing separator makes the prefix test match whole directory names, so
                // "/x/book/" does not match "/x/book2/a".
                val targetPath = targetDirectory.canonicalPath + File.separator
                zipFile = ZipFile(zip.path)
                val zipEntries = zipFile.entries()
                while (zipEntries.hasMoreElements()) {
                    val zipEntry = zipEntries.nextElement()
                    val file = File(targetDirectory, zipEntry.name)
                    // ignore entries that would land outside the target directory
                    if (!file.canonicalPath.startsWith(targetPath)) {
                        continue
                    }
                    // Entries whose target already exists are skipped, not overwritten.
                    if (!file.exists()) {
                        if (zipEntry.isDirectory) {
                            file.mkdirs()
                        } else {
                            // Parents are created because a file entry may come before, or
                            // without, its directory entry.
                            file.parentFile.mkdirs()

                            var input: InputStream? = null
                            var output: FileOutputStream? = null
                            try {
                                output = FileOutputStream(file)
                                input = zipFile.getInputStream(zipEntry)
                                IOUtils.copy(input, output)
                            } finally {
                                try {
                                    IOUtils.closeQuietly(input)
                                } catch (t: Throwable) {
                                }
                                try {
                                    IOUtils.closeQuietly(output)
                                } catch (t: Throwable) {
                                }
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError("Failed to unzip file")
                }
                // Returns before initialized is set or any presenter is built.
                return
            } finally {
                try {
                    zipFile?.close()
                } catch (t: Throwable) {
                }
            }

            // Switch to the book presenter
            initialized = true

            CoroutineScope(Dispatchers.Main).launch {
                callback?.let {
                    val titleData = TestTitleData(
                        contentId,
                        mediaKey,
                        downloadLocation,
                        decryptionKey,
                        isFixedLayoutEbook,
                        isReadAlongEbook
                    )
                    // The as cast requires the callback to be the activity itself.
                    val activity = it as TestEbookReaderActivity
                    val titleDataSource = Koin(titleData)
                    // Fixed-layout books get FixedLayoutControllerImpl. Others get a reflowable
                    // controller built with the application context. Both read the title data
                    // through the Koin wrapper.
                    val presenter: BookPresenter = if (isFixedLayoutEbook) {
                        FixedLayoutEbookPresenter(activity, FixedLayoutControllerImpl(titleDataSource))
                    } else {
                        val contextDelegate = ContextDelegateImpl(activity.applicationContext)
                        ReflowableBookPresenter(
                            activity,
                            ReflowableEbookControllerImpl(contextDelegate, titleDataSource)
                        )
                    }
                    activity.presenter = presenter
                    presenter.initialize()
                    // Called on the presenter the activity now holds, right after initialize.
                    activity.presenter?.onResume()
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError("Failed to download file")
            }
        }
    }

    /**
     * Sends HEAD and reads the first Content-Length value. It returns 0 for a non-200 code, a
     * missing header or any error.
     */
    fun getRemoteFileSize(url: String): Long {
        var result: Long = 0
        var connection: HttpURLConnection? = null

        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection!!.requestMethod = "HEAD"
            connection!!.connect()
            if (connection!!.responseCode == 200) {
                val s = connection!!.headerFields["Content-Length"]?.get(0)
                if (s != null) {
                    result = s.toLong()
                }
            }
        } catch (t: Throwable) {
        } finally {
            try {
                connection?.disconnect()
            } catch (t: Throwable) {
            }
        }

        return result
    }

    /**
     * Runs on IO. An exception while deleting stored data skips deleting the directory.
     */
    override fun deleteDownload() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // set the flag to cancel any in-progress download
                cancelDownload = true

                // Built with the framework web service for each call.
                val ebookDataManager = EbookDataManagerImpl(frameworkService.webService)

                // delete the stored ebook data for this journey
                ebookDataManager.deleteDataForContent(contentId)

                // delete the data directory
                val directory = File(downloadLocation)
                FileUtils.deleteDirectory(directory)
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Order matters: parsing fills the tokens before the fetch uses them, and a blank downloadUrl
     * gets the fallback before checking. queueDownload reports its own failures, so this catch
     * covers the null link, a missing key or mediaKey, and other exceptions.
     */
    override fun initialize(deeplink: Uri?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null link goes straight to the error message.
                if (deeplink == null) {
                    throw Exception()
                }

                extractDeeplinkData(deeplink)

                fetchDownloadLocationAndDecryptionKey()

                // TODO hard-coding download url
                if (downloadUrl.isBlank()) {
                    downloadUrl = "https://s3.amazonaws.com/com.example.download/$mediaKey.zip"
                }

                // Either an empty key or a rejected mediaKey stops the launch before any download.
                if (decryptionKey.isEmpty() || mediaKey.isBlank()) {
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

}
