/*
 * Downloads one piece of content for offline use, saves its progress, and finishes it with the
 * server. download() stores the content and metadata in shared fields, then takes one of two
 * paths. Music gets one DASH file and one license per track, and progress is counted in finished
 * files. Comics and ebooks get a single zip archive, which is unzipped and parsed; other kinds get
 * every DASH representation plus one title license, and progress is counted in bytes. cancel() and
 * pause() only set flags under a mutex, which each step checks through isInterrupted(). metaData
 * is saved through downloadsDataStore after key steps and every five seconds while data is
 * transferred.
 */
package com.soldavo.android.download

import android.text.format.Formatter
import com.soldavo.android.ebook.BookDrmManagerImpl
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.bean.Track
import com.soldavo.android.dash.DashLicenseManager
import com.soldavo.android.dash.DashManifestProcessor
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.util.downloadLicenseKeyForBook
import com.soldavo.android.network.NetworkManager
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.comic.ComicLocation
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkCreatedWithDataResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.math.roundToInt
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Handles one download at a time through the content and metaData fields. cancel() and pause() can
 * be called from another coroutine while download() runs, because they only touch mutex-guarded
 * flags.
 */
class DownloadDelegateImpl(
    private val downloadsDataStore: DownloadsDataStore,
    private val networkManager: NetworkManager,
    private val webService: WebService
) : DownloadDelegate {

    /**
     * Used only to build the localized error messages for storage and generic failures.
     */
    private val context: App = Framework.applicationContext

    /**
     * Guards cancelDownload, pauseDownload and shouldMonitorProgress, which are read and written
     * from different coroutines.
     */
    private val mutex = Mutex()

    /**
     * Set by download() before any helper runs; every helper reads it, so calling one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var content: PlayableContent

    /**
     * Changed in place throughout a download and saved many times. Its saved base location and
     * downloadFiles list let a later download of the same metadata continue with the same paths
     * and byte offsets.
     */
    lateinit var metaData: DownloadMetaData

    /**
     * Neither flag is ever set back to false in this class, so after one cancel or pause, every
     * later isInterrupted() call on this instance returns true.
     */
    private var cancelDownload = false
    private var pauseDownload = false

    /**
     * Keeps the saving loop started by startMonitoringProgress running; downloadFile and
     * unzipZippedDownload clear it when they finish.
     */
    private var shouldMonitorProgress = false

    /**
     * Only sets the flag. The running download stops at its next isInterrupted() check and then
     * marks the state CANCELLED.
     */
    override suspend fun cancel() {
        mutex.withLock {
            cancelDownload = true
        }
    }

    /**
     * Only sets the flag. Unlike cancel, no shown path changes metaData.state because of a pause,
     * so the download simply stops at its next check.
     */
    override suspend fun pause() {
        mutex.withLock {
            pauseDownload = true
        }
    }

    /**
     * Stores the inputs in the shared fields, runs the path for the content kind, and reports
     * completion to the server only if nothing interrupted the download. Any Throwable marks the
     * download FAILED. Only a DownloadException supplies failureReason; every other error leaves
     * it empty. The finally block saves metaData on every exit, including cancel and pause.
     */
    override suspend fun download(content: PlayableContent, metaData: DownloadMetaData) {
        try {
            this.content = content
            this.metaData = metaData

            if (content.kindName == KindName.MUSIC) {
                handleMusicDownload()
            } else {
                handleNonMusicDownload()
            }

            if (!isInterrupted()) {
                completeDownload()
            }
        } catch (e: Throwable) {
            metaData.state = DownloadState.FAILED
            metaData.failureReason = if (e is DownloadException) {
                e.message ?: ""
            } else {
                ""
            }
        } finally {
            downloadsDataStore.updateDownloadMetaData(metaData)
        }
    }

    /**
     * If computing the size or checking free space throws, this returns true, so the download goes
     * ahead instead of failing on the space check.
     */
    private suspend fun isEnoughSpaceForMusic(downloadManager: DownloadManagerImpl): Boolean {
        return try {
            val requiredSpace = downloadManager.getTotalRequiredMusicSpace(content, metaData)
            downloadManager.isEnoughSpaceForDownloadSize(requiredSpace)
        } catch (throwable: Throwable) {
            true
        }
    }

    /**
     * Order matters: check with the server, create the location, build and save the file list,
     * check the space, then fetch a license and the data for each unfinished track. Any
     * DownloadException raised here ends up in download() as a FAILED state.
     */
    private suspend fun handleMusicDownload() {
        val downloadCheckResponse = checkNonZippedDownload()
        if (!downloadCheckResponse.successful) {
            throw DownloadException(downloadCheckResponse.failureReason)
        }

        if (isInterrupted()) return

        val downloadManager = Framework.instance.downloadManager

        // The location is created once and saved right away, so a resumed download writes into the
        // same directory.
        if (metaData.downloadBaseLocation.isBlank()) {
            metaData.downloadBaseLocation = downloadManager.createDownloadLocation(content.mediaKey)
            downloadsDataStore.updateDownloadMetaData(metaData)
        }

        File(metaData.downloadBaseLocation).mkdirs()

        // Builds one DownloadFile per track from the first representation in that track's
        // manifest. The list index must match the index in content.tracks, because the loop below
        // uses it to look up each track. No size is passed here; the loop fetches it when
        // downloadTotalSize is 0.
        val downloadFiles: List<DownloadFile> =
            if (metaData.downloadFiles.isEmpty()) {
                mutableListOf<DownloadFile>().also { downloadFiles ->
                    val dashManifestProcessor = DashManifestProcessor()
                    content.tracks.forEach { track ->
                        val mediaKey = track.mediaKey
                        val baseContentDirectory = metaData.downloadBaseLocation + "/" + mediaKey
                        val dashRepresentation = dashManifestProcessor.downloadAndExtractRepresentations(mediaKey, baseContentDirectory)[0]
                        downloadFiles.add(
                            DownloadFile(
                                filePath = dashRepresentation.localFile.absolutePath,
                                downloadUrl = dashRepresentation.downloadUrl
                            )
                        )
                    }
                }
            } else metaData.downloadFiles

        // The list is stored and saved only on the first run; a resumed run keeps the stored list
        // with its progress.
        if (metaData.downloadFiles.isEmpty()) {
            metaData.downloadFiles = downloadFiles
            downloadsDataStore.updateDownloadMetaData(metaData)
        }

        if (isInterrupted()) return

        // Storage is checked only when no progress has been recorded yet, so a resumed download
        // skips the check.
        if (metaData.downloadProgress == 0L && !isEnoughSpaceForMusic(downloadManager)) {
            val bytesLeft = downloadManager.getAvailableSpace()
            val bytesRequired = downloadManager.getTotalRequiredMusicSpace(content, metaData)
            throw DownloadException(
                context.getString(
                    R.string.not_enough_storage_space,
                    Formatter.formatFileSize(context, bytesLeft),
                    Formatter.formatFileSize(context, bytesRequired)
                )
            )
        }

        if (isInterrupted()) return

        // For music, progress and total count files, not bytes. For example, 5 tracks with 2
        // finished give progress 2 and total 5. downloadFile adds no bytes to metaData for music.
        metaData.downloadProgress = downloadFiles.count { file -> file.downloadTotalSize > 0L && !file.isIncompleteDownload() }.toLong()
        metaData.downloadTotalSize = downloadFiles.size.toLong()

        for (index in 0 until downloadFiles.size) {
            val file = downloadFiles[index]

            // tracks that are already complete are skipped
            if (file.downloadTotalSize == 0L || file.isIncompleteDownload()) {
                val track = content.tracks[index]

                // Each track needs its own offline license before its data is downloaded.
                val success = downloadOfflineLicense(track)

                // After a failed license and a 1.5 s wait, the download fails if the network is
                // still available. Without a network it is marked paused and left as it is.
                if (!success) {
                    delay(1500L)
                    if (networkManager.isNetworkAvailable("")) {
                        throw Exception()
                    }
                    mutex.withLock {
                        pauseDownload = true
                    }
                    return
                }

                if (isInterrupted()) break

                // The size is fetched only once, the first time the track is reached; it also sets
                // the length of the new file in downloadFile.
                if (file.downloadTotalSize == 0L) file.downloadTotalSize = DownloadUtil.fetchSizeFor(file.downloadUrl)

                if (isInterrupted()) break

                attemptDownloadWithRetries(file)

                // Counts the track only when all of its bytes arrived; attemptDownloadWithRetries
                // returns early when interrupted.
                if (file.downloadTotalSize > 0 && !file.isIncompleteDownload()) {
                    metaData.downloadProgress++
                }

                downloadsDataStore.updateDownloadMetaData(metaData)
            }

            if (isInterrupted()) break
        }

        // A cancel is recorded as state CANCELLED; a pause leaves the state unchanged.
        mutex.withLock {
            if (cancelDownload) metaData.state = DownloadState.CANCELLED
        }
    }

    private suspend fun handleNonMusicDownload() {
        // Comics and ebooks use the zip check, which also returns the archive URL. Other kinds
        // only check that the DASH content may be downloaded.
        val downloadCheckResponse = if (content.kindName == KindName.COMIC || content.kindName == KindName.EBOOK) checkZippedDownload() else checkNonZippedDownload()
        // A failed check caused by an interruption during polling is not reported as an error; the
        // cancel handling below takes over.
        if (!downloadCheckResponse.successful && !isInterrupted()) {
            throw DownloadException(downloadCheckResponse.failureReason)
        }

        if (isInterrupted()) {
            mutex.withLock {
                if (cancelDownload) metaData.state = DownloadState.CANCELLED
            }
            return
        }

        val downloadManager = Framework.instance.downloadManager

        if (metaData.downloadBaseLocation.isBlank()) {
            metaData.downloadBaseLocation = downloadManager.createDownloadLocation(content.mediaKey)
            downloadsDataStore.updateDownloadMetaData(metaData)
        }

        File(metaData.downloadBaseLocation).mkdirs()

        val downloadFiles: List<DownloadFile> =
            if (metaData.downloadFiles.isEmpty()) {
                if (content.kindName == KindName.COMIC || content.kindName == KindName.EBOOK) {
                    // Comics and ebooks download one archive named after the media key, and its
                    // size is fetched before any data is transferred.
                    mutableListOf(
                        DownloadFile(
                            downloadTotalSize = DownloadUtil.fetchSizeFor(downloadCheckResponse.downloadUrl),
                            filePath = File(metaData.downloadBaseLocation, content.mediaKey + ".zip").absolutePath,
                            downloadUrl = downloadCheckResponse.downloadUrl
                        )
                    )
                } else {
                    // Non-music DASH content downloads every representation in the manifest, not
                    // just the first as music does.
                    mutableListOf<DownloadFile>().also { downloadFiles ->
                        DashManifestProcessor()
                            .downloadAndExtractRepresentations(
                                content.mediaKey,
                                metaData.downloadBaseLocation
                            )
                            .forEach { dashRepresentation ->
                                downloadFiles.add(
                                    DownloadFile(
                                        downloadTotalSize = DownloadUtil.fetchSizeFor(dashRepresentation.downloadUrl),
                                        filePath = dashRepresentation.localFile.absolutePath,
                                        downloadUrl = dashRepresentation.downloadUrl
                                    )
                                )
                            }
                    }
                }
            } else metaData.downloadFiles

        if (metaData.downloadFiles.isEmpty()) {
            metaData.downloadFiles = downloadFiles
            downloadsDataStore.updateDownloadMetaData(metaData)
        }

        if (isInterrupted()) return

        // a fresh download checks the storage space and fetches the license first
        if (metaData.downloadProgress == 0L) {
            // The storage check is based on the file list, which already holds the sizes fetched
            // above.
            if (!downloadManager.isEnoughSpaceForDownloadWithFiles(downloadFiles)) {
                val bytesLeft = downloadManager.getAvailableSpace()
                val bytesRequired = downloadManager.getTotalRequiredNonMusicSpace(downloadFiles)
                throw DownloadException(
                    context.getString(
                        R.string.not_enough_storage_space,
                        Formatter.formatFileSize(context, bytesLeft),
                        Formatter.formatFileSize(context, bytesRequired)
                    )
                )
            }

            if (isInterrupted()) return

            // The result of the book license call is not checked here. For other kinds a missing
            // license throws, which download() records as FAILED.
            if (content.kindName == KindName.COMIC || content.kindName == KindName.EBOOK) {
                downloadLicenseKeyForBook(content)
            } else if (!downloadOfflineLicense()) {
                throw Exception()
            }

            if (isInterrupted()) return
        }

        // Both totals are rebuilt from the files in bytes. For example, files at 100/400 and 0/600
        // give progress 100 and total 1000; downloadFile then adds each chunk it reads to
        // metaData.downloadProgress.
        metaData.downloadProgress = 0L
        metaData.downloadTotalSize = 0L
        downloadFiles.forEach { file ->
            metaData.downloadProgress += file.downloadProgress
            metaData.downloadTotalSize += file.downloadTotalSize
        }

        // Finished files are skipped, so a resumed download fetches only what is missing.
        for (file in downloadFiles) {
            if (file.isIncompleteDownload()) {
                attemptDownloadWithRetries(file)
                // save progress after each download
                downloadsDataStore.updateDownloadMetaData(metaData)
            }
            if (isInterrupted()) break
        }

        // An interruption stops the work before processing; a cancel is recorded as CANCELLED.
        if (isInterrupted()) {
            mutex.withLock {
                if (cancelDownload) metaData.state = DownloadState.CANCELLED
            }
            return
        }

        // only zip archives need further processing
        if (content.kindName != KindName.COMIC && content.kindName != KindName.EBOOK) return

        // switch to processing state
        metaData.state = DownloadState.PROCESSING
        // unzip archive
        val zipArchive = downloadFiles[0]
        // A failed extraction becomes a plain exception, so download() records FAILED with an
        // empty reason.
        if (!unzipZippedDownload(zipArchive, metaData.downloadBaseLocation)) {
            throw Exception()
        }

        // Only content read as an ebook is parsed; the extracted files stay in the base location.
        if (!isInterrupted() && content.isPlayedAsEbook) {
            EPUBParser(BookDrmManagerImpl(content)).parse(
                EPUBParser.EpubInfo(
                    metaData.downloadBaseLocation,
                    content.fixedLayout,
                    content.readAlong
                )
            )
        }

        // Fetches bookmarks and highlights for the title; their return values are not used here.
        if (!isInterrupted() && content.isPlayedAsEbook) {
            val ebookDataManager = FrameworkServiceFactory.getInstance().ebookDataManager
            ebookDataManager.getBookmarks(content.contentId)
            ebookDataManager.getHighlights(content.contentId)
        }

        // The archive is deleted only after uninterrupted processing; after an interruption the
        // zip stays next to the extracted files.
        if (!isInterrupted()) {
            FileUtils.deleteQuietly(File(downloadFiles[0].filePath))
        }

        // A cancel during processing still leaves PROCESSING unless it is replaced by CANCELLED
        // here.
        mutex.withLock {
            if (cancelDownload) metaData.state = DownloadState.CANCELLED
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun attemptDownloadWithRetries(file: DownloadFile) {
        var failedAttempts = 0
        do {
            try {
                downloadFile(file)
                if (!isInterrupted() && file.isIncompleteDownload()) {
                    delay(1500)
                    // without a network the download is paused instead of retried
                    if (!networkManager.isNetworkAvailable("")) {
                        mutex.withLock {
                            pauseDownload = true
                        }
                        break
                    }
                }
            } catch (t: Throwable) {
            }
        } while (!isInterrupted() && file.isIncompleteDownload() && ++failedAttempts < 3)

        if (!isInterrupted() && file.isIncompleteDownload()) {
            throw DownloadException(context.getString(R.string.generic_error))
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun downloadFile(file: DownloadFile) {
        var urlConnection: HttpURLConnection? = null
        var inputStream: BufferedInputStream? = null
        var conStream: InputStream? = null
        var outputStream: RandomAccessFile? = null

        try {
            val buffer = ByteArray(23552)
            val destinations = File(file.filePath)

            val url = URL(file.downloadUrl)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection!!.addRequestProperty("Content-Type", "binary/octet-stream")
            urlConnection!!.addRequestProperty("Range", "bytes=${file.downloadProgress}-")
            urlConnection!!.connect()

            val con = urlConnection!!.inputStream.also { conStream = it }
            inputStream = BufferedInputStream(con)

            // An existing file is written at the saved offset. A missing file has its parent
            // directories created and is given its full length before writing.
            if (destinations.exists()) {
                outputStream = RandomAccessFile(destinations, "rw").also {
                    it.seek(file.downloadProgress)
                }
            } else {
                destinations.parentFile.mkdirs()
                outputStream = RandomAccessFile(destinations, "rw").also {
                    it.setLength(file.downloadTotalSize)
                }
            }

            // While bytes are transferred, metaData is saved every five seconds by the monitoring
            // coroutine.
            startMonitoringProgress()

            var bytesRead = inputStream!!.read(buffer)
            var interrupted = isInterrupted()
            // Reading stops at end of stream, where read returns -1, or when the download is
            // interrupted between chunks.
            while (!interrupted && bytesRead > 0) {
                outputStream!!.write(buffer, 0, bytesRead)

                // File progress always counts bytes. metaData counts bytes only for non-music
                // content, because music counts whole files.
                file.downloadProgress += bytesRead
                if (content.kindName != KindName.MUSIC) metaData.downloadProgress += bytesRead

                bytesRead = inputStream!!.read(buffer)
                interrupted = isInterrupted()
            }
        } catch (t: Throwable) {
        }

        // Runs after both success and failure. The monitor coroutine sees the cleared flag after
        // its next save.
        mutex.withLock {
            shouldMonitorProgress = false
        }

        // Each resource is closed in its own try block, so one failed close does not skip the
        // others.
        try {
            outputStream?.close()
        } catch (t: Throwable) {
        }
        try {
            inputStream?.close()
        } catch (t: Throwable) {
        }
        try {
            conStream?.close()
        } catch (t: Throwable) {
        }
        try {
            urlConnection?.disconnect()
        } catch (t: Throwable) {
        }
    }

    /**
     * Extracts every entry under baseDirectory, updating processingPercentProgress as it goes.
     * Entries that would resolve outside the directory, and files that already exist, are skipped.
     * It returns true whenever the loop ends without an exception, including when an interruption
     * stops it partway.
     */
    private suspend fun unzipZippedDownload(file: DownloadFile, baseDirectory: String): Boolean {
        var success: Boolean = false
        var openedZipFile: ZipFile? = null
        try {
            val zipFile = ZipFile(file.filePath).also { openedZipFile = it }
            val zipFileEntries = zipFile.entries()
            val baseDir = File(baseDirectory).canonicalFile

            startMonitoringProgress()

            var previousItem = 1
            var interrupted = isInterrupted()
            while (!interrupted && zipFileEntries.hasMoreElements()) {
                val entry = zipFileEntries.nextElement() as ZipEntry
                val destinations = File(baseDirectory, entry.name)

                // Skipping existing destinations means a second extraction keeps files already
                // written instead of overwriting them.
                if (isInsideDirectory(baseDir, destinations) && !destinations.exists()) {
                    if (entry.isDirectory) {
                        destinations.mkdirs()
                    } else {
                        destinations.parentFile.mkdirs()

                        var outStream: FileOutputStream? = null
                        var inStream: InputStream? = null
                        try {
                            outStream = FileOutputStream(destinations)
                            inStream = zipFile.getInputStream(entry)

                            IOUtils.copy(inStream, outStream)
                        } finally {
                            IOUtils.closeQuietly(inStream)
                            IOUtils.closeQuietly(outStream)
                        }
                    }
                }

                // previousItem is the 1-based number of the entry. For example, entry 3 of 8 gives
                // 3/8*100 = 37.5, which rounds to 38.
                metaData.processingPercentProgress = ((previousItem.toDouble() / zipFile.size()) * 100).roundToInt()

                interrupted = isInterrupted()
                previousItem++
            }
            success = true
        } catch (t: Throwable) {
        }

        try {
            openedZipFile?.close()
        } catch (t: Throwable) {
        }

        mutex.withLock {
            shouldMonitorProgress = false
        }

        return success
    }

    /**
     * baseDir is already canonical, and target is made canonical here, which resolves ".."
     * segments. Appending the separator stops a sibling such as "/data/book2" from matching the
     * base "/data/book". An entry "../x" resolves outside the base and returns false.
     */
    private fun isInsideDirectory(baseDir: File, target: File): Boolean {
        val basePath = baseDir.path
        val targetPath = target.canonicalPath
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Any status code below 400 counts as success. An ErrorResponse with a message becomes a
     * failure with that reason. Everything else, including a response that is not a
     * GenericResponse, ends in the catch block as a failure with no reason.
     */
    private suspend fun checkNonZippedDownload(): DownloadCheckResponse {
        return try {
            val response = webService.checkDASHContentDownloadable(content.mediaKey)
            when {
                (response as GenericResponse).status.code < 400 -> DownloadCheckResponse(successful = true)
                response is ErrorResponse && response.errorMessage.isNotBlank() -> DownloadCheckResponse(successful = false, failureReason = response.errorMessage)
                else -> throw Exception()
            }
        } catch (t: Throwable) {
            DownloadCheckResponse(successful = false)
        }
    }

    /**
     * Asks the server up to three times, waiting 4 s between attempts. OK_CREATED with data
     * returns the archive URL. PRECONDITION_FAILED stops at once with the server's message, if it
     * sent one. Any other status, including an exception replaced by an empty ErrorResponse, is
     * retried. An interruption or three failed attempts return a failure with no reason.
     */
    private suspend fun checkZippedDownload(): DownloadCheckResponse {
        var attempts = 0

        while (!isInterrupted() && attempts < 3) {
            val mediaKey = content.mediaKey
            val restWebService = (webService as WebServiceImpl).restWebService
            val response: Response = try {
                restWebService.httpClient.execute(
                    Request(
                        Method.GET,
                        restWebService.urlProvider.baseUrl + "/v2/patrons/downloads/{mediaKey}/url".replace("{mediaKey}", mediaKey),
                        useAuthToken = true,
                        responseParser = RestResponseMapper(restWebService, 1)
                    )
                )
            } catch (throwable: Throwable) {
                ErrorResponse()
            }

            // check for an error
            val status = (response as GenericResponse).status

            if (status == ResponseStatus.OK_CREATED && response is OkCreatedWithDataResponse<*>) {
                return DownloadCheckResponse(successful = true, downloadUrl = response.data as String)
            } else if (status == ResponseStatus.PRECONDITION_FAILED) {
                return if (response is ErrorResponse && response.errorMessage.isNotBlank()) {
                    DownloadCheckResponse(successful = false, failureReason = response.errorMessage)
                } else {
                    DownloadCheckResponse(successful = false)
                }
            }

            delay(4000)
            attempts++
        }

        return DownloadCheckResponse(successful = false)
    }

    /**
     * The license result arrives through the callback. Its licenseDownloaded flag is checked up to
     * three times, one second apart, so the method waits about three seconds at most after the
     * request call returns. Any exception counts as false.
     */
    private suspend fun downloadOfflineLicense(track: Track): Boolean {
        return try {
            val licenseCallback = InnerLicenseCallback()
            val dashLicenseManager = DashLicenseManager(webService)
            dashLicenseManager.downloadOfflineLicenseForMusicTrack(content, track, licenseCallback)

            var count = 0
            var interrupted = isInterrupted()
            while (count < 3 && !interrupted && !licenseCallback.licenseDownloaded) {
                count++
                delay(1000)
                interrupted = isInterrupted()
            }
            licenseCallback.licenseDownloaded
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Same polling as the per-track version, but it asks for one license covering the whole title.
     */
    private suspend fun downloadOfflineLicense(): Boolean {
        return try {
            val licenseCallback = InnerLicenseCallback()
            val dashLicenseManager = DashLicenseManager(webService)
            dashLicenseManager.downloadOfflineLicenseForNonMusicTitle(content, licenseCallback)

            var count = 0
            var interrupted = isInterrupted()
            while (count < 3 && !interrupted && !licenseCallback.licenseDownloaded) {
                count++
                delay(1000)
                interrupted = isInterrupted()
            }
            licenseCallback.licenseDownloaded
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Starts a coroutine in its own IO scope, not tied to the caller, that saves metaData every
     * five seconds. After each save it reads shouldMonitorProgress and stops once the flag is
     * false, so it always saves at least once.
     */
    private suspend fun startMonitoringProgress() {
        mutex.withLock {
            shouldMonitorProgress = true
        }

        CoroutineScope(Dispatchers.IO).launch {
            var loop = true
            while (loop) {
                delay(5000)
                // update status in DB
                metaData.let { metaData ->
                    downloadsDataStore.updateDownloadMetaData(metaData)
                }
                // check if we should keep monitoring
                mutex.withLock {
                    loop = shouldMonitorProgress
                }
            }
        }
    }

    /**
     * The return inside withLock leaves the method from the inline lambda; withLock still releases
     * the mutex.
     */
    private suspend fun isInterrupted(): Boolean {
        return mutex.withLock {
            return cancelDownload || pauseDownload
        }
    }

    /**
     * Registers the download with the server. Any status other than OK_NO_RESPONSE, including a
     * failed request replaced by ErrorResponse, throws, so download() records FAILED. The state is
     * set to COMPLETED before the playback data and cover art are fetched. Both of those swallow
     * their own errors and never undo completion.
     */
    private suspend fun completeDownload() {
        val mediaKey = content.mediaKey
        val restWebService = (webService as WebServiceImpl).restWebService
        val completeDownloadResponse: Response = try {
            restWebService.httpClient.execute(
                Request(
                    Method.POST,
                    restWebService.urlProvider.baseUrl + "/v2/patrons/downloads/" + mediaKey,
                    useAuthToken = true
                )
            )
        } catch (t: Throwable) {
            ErrorResponse()
        }

        if ((completeDownloadResponse as GenericResponse).status != ResponseStatus.OK_NO_RESPONSE) {
            throw Exception()
        }

        metaData.state = DownloadState.COMPLETED

        if (!isInterrupted()) downloadPlaybackData()

        // store the cover art next to the downloaded content
        if (!isInterrupted()) {
            var outStream: FileOutputStream? = null
            var inStream: InputStream? = null
            try {
                val deviceConfiguration = Framework.deviceConfiguration

                // The cover-art URL depends on the content kind; any kind not listed uses the
                // video cover art.
                val url = when (content.kindName) {
                    KindName.AUDIOBOOK -> deviceConfiguration.getAudiobookCoverArt(content.artKey)
                    KindName.COMIC -> deviceConfiguration.getComicCoverArt(content.artKey)
                    KindName.EBOOK -> deviceConfiguration.getEbookCoverArt(content.artKey)
                    KindName.MUSIC -> deviceConfiguration.getMusicCoverArt(content.artKey)
                    else -> deviceConfiguration.getVideoCoverArt(content.artKey)
                }

                inStream = URL(url).openStream()
                // The cover is saved as <mediaKey>.jpeg in the download's base location.
                outStream = FileOutputStream(File(metaData.downloadBaseLocation, content.mediaKey + ".jpeg"))

                IOUtils.copy(inStream, outStream)
            } catch (t: Throwable) {
            } finally {
                IOUtils.closeQuietly(outStream)
                IOUtils.closeQuietly(inStream)
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun downloadPlaybackData() {
        // music doesn't use playback data
        if (content.kindName == KindName.MUSIC) return
        try {
            val frameworkService = FrameworkServiceFactory.getInstance()
            val framework = Framework.instance

            if (KindName.AUDIOBOOK == content.kindName) {
                framework.audiobookDataManager
                    .downloadAudiobookBookmarks(content.contentId)
            }

            // playback data retrieved from webservice
            val response = webService.getPlaybackPosition(content.contentId)
            val playbackPosition = (response as OkWithDataResponse<PlaybackPosition>).data

            if (content.isPlayedAsEbook) {
                // The timestamp is divided by 1000 and the spine index comes from the CFI; for
                // example, a timestamp of 1500000 becomes 1500.
                val location = LastLocation(
                    (playbackPosition.timestamp / 1000).toInt(),
                    playbackPosition.seconds.toInt(),
                    playbackPosition.cfi,
                    CfiUtils.getSpineIndexForCfi(playbackPosition.cfi)
                )
                val ebookDataManager = frameworkService.ebookDataManager
                ebookDataManager.storeLastLocation(content.contentId, location)
            } else if (content.isPlayedAsComic) {
                // The seconds value is stored minus one unless it is 0. For example, 5 becomes 4
                // and 0 stays 0.
                val location = ComicLocation(
                    if (playbackPosition.seconds == 0) 0 else playbackPosition.seconds.toInt() - 1,
                    0,
                    playbackPosition.percentComplete ?: 0,
                    playbackPosition.timestamp ?: 0L
                )
                val comicDataStore = framework.comicDataStore
                comicDataStore.setLastLocation(content.contentId, location, false)
            } else {
                // Any title not played as an ebook or a comic, including audiobooks and video,
                // keeps its position in the local playback table.
                val localPlaybackPositionTableHelper = framework.localPlaybackPositionTableHelper
                localPlaybackPositionTableHelper.save(playbackPosition, false)
            }
        } catch (e: Throwable) {
        }
    }

    companion object {
        /**
         * A file with total 0 and progress 0 counts as complete here, which is why the music loop
         * also checks for a zero total.
         */
        private fun DownloadFile.isIncompleteDownload(): Boolean {
            return downloadProgress < downloadTotalSize
        }
    }
}
