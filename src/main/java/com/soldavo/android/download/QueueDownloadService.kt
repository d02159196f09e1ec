/*
 * Prepares queued downloads of borrowed titles on one background thread while the service runs in
 * the foreground. onStartCommand wraps each start intent in a message for InnerHandler. The
 * handler looks up the content, marks it QUEUED, and then takes one of two routes. Comics and
 * ebooks get a retried download URL, license keys and a DownloadManager request. Other kinds are
 * handed to DashAssetDownloader. Status changes go out as broadcasts. A shared message counter
 * decides when the last pending message has finished, so the service can leave the foreground and
 * stop.
 */
package com.soldavo.android.download

import java.net.HttpURLConnection
import android.app.DownloadManager
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Content
import com.soldavo.android.dash.DashAssetDownloader
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.sqlite.DownloadSQLManager
import com.soldavo.android.task.v2.WSAsyncTask
import com.soldavo.android.util.DataCleanerUtil
import com.soldavo.android.webservices.manager.rest.RestWSManager

import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class QueueDownloadService : Service() {

    /**
     * The thread is started in the constructor, so the handler exists before any start command
     * arrives. Its single looper processes messages one at a time, in the order they were queued.
     */
    private val handlerThread = HandlerThread("com.soldavo.android:QueueDownloadService")
    private val handler: InnerHandler

    private var notification: Notification? = null

    companion object {
        private const val NOTIFICATION_ID = 2131427763
    }

    init {
        handlerThread.start()
        handler = InnerHandler(this, handlerThread.looper)
    }

    override fun onCreate() {
        super.onCreate()
        notification = NotificationCompat.Builder(this, "playback_controls_notification_channel")
                .setContentTitle(getString(R.string.title_preparing_to_download))
                .setSmallIcon(R.drawable.ic_notification)
                .build()
        // Entering the foreground here satisfies the startForegroundService call made by the
        // completion receiver.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            handlerThread.quit()
        } catch (e: Throwable) {
            // ignore
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // This runs again on every command because onCreate runs only once, while an earlier
            // message may already have called stopForeground.
            startForeground(NOTIFICATION_ID, notification)
            val message = handler.obtainMessage()
            message.arg1 = 1
            // The start id travels with the message so that stopSelf can be called with the id of
            // the last message handled.
            message.arg2 = startId
            message.obj = intent
            handler.queueMessage(message)
        } catch (e: Throwable) {
            // ignore
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * All methods below run on the handler thread, except queueMessage, which the service calls
     * from onStartCommand.
     */
    private class InnerHandler(private val context: Service, looper: Looper) : Handler(looper) {

        private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
        private val downloadSQLManager: DownloadSQLManager = frameworkService.downloadSqlManager

        /**
         * Counts messages queued but not yet finished. It is atomic because the main thread
         * increments it and the handler thread decrements it.
         */
        private val messageCounter: AtomicInteger = AtomicInteger(0)

        fun queueMessage(msg: Message) {
            messageCounter.incrementAndGet()
            sendMessage(msg)
        }

        override fun handleMessage(message: Message) {
            if (message == null) return
            try {
                val intent = message.obj as? Intent
                // A missing extra gives -1, which normally matches no content and ends in the
                // not-found DownloadException.
                val contentId: Long = intent?.getLongExtra("com.soldavo.android:EXTRA_CONTENT_ID", -1) ?: -1
                val content = getContentById(contentId)
                try {
                    if (content == null) throw DownloadException(context.getString(R.string.download_error_title_not_found))
                    DataCleanerUtil.deleteDownload(content)
                    downloadSQLManager.updateDownloadStatus(content.id, DownloadStatus.QUEUED)
                    broadcastStatusUpdate(content.id, DownloadStatus.QUEUED, null)
                    // Comics and ebooks are fetched as a single zip through DownloadManager. Every
                    // other kind goes through DashAssetDownloader.
                    if (KindName.COMIC == content.kindName || KindName.EBOOK == content.kindName) {
                        val storageUtil = StorageUtil(context)
                        val downloadUri = Uri.parse(fetchDownloadUrl(content))
                        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        val downloadLocation = storageUtil.generateOfflineContentLocation(content.mediaKey)
                        // The space check runs before license keys are fetched and before anything
                        // is enqueued. If it fails, no DownloadManager request exists for this
                        // content.
                        if (!storageUtil.isEnoughSpaceFor(downloadUri.toString())) {
                            throw DownloadException(context.getString(R.string.title_insufficient_storage))
                        }
                        DownloadUtil.downloadLicenseKeysForZippedContent(content, downloadLocation)
                        val builder = DownloadRequestBuilder()
                        val fileLocation = File(downloadLocation, content.mediaKey + ".zip")
                        // The location is stored before enqueueing. The id returned by enqueue is
                        // recorded against the content so the completion receiver can map it back
                        // with getContentIdFromDownloadId.
                        downloadSQLManager.setDownloadLocation(content.id, downloadLocation)
                        // Create and queue the download request in the DownloadManager
                        downloadSQLManager.addDownloadId(content.id, downloadManager.enqueue(
                                builder.buildRequest(content.title, downloadUri, Uri.fromFile(fileLocation))))
                        downloadSQLManager.updateDownloadStatus(content.id, DownloadStatus.DOWNLOADING)
                        broadcastStatusUpdate(content.id, DownloadStatus.DOWNLOADING, null)
                    } else {
                        val restWsManager = frameworkService.restWsManager
                        // Unlike fetchDownloadUrl, this path makes a single request. A null
                        // response or a status of 400 or above fails at once.
                        val response: WSAsyncTask.ServerResponse<String>? = restWsManager.getDownloadUrl(content.circRecord!!.circId)
                        if (response == null || response.statusCode >= 400) {
                            val errorMsg = response?.errorMessage
                            if (TextUtils.isEmpty(errorMsg)) {
                                throw Exception()
                            } else {
                                throw DownloadException(errorMsg)
                            }
                        }
                        DashAssetDownloader().downloadTitle(downloadSQLManager, content)
                        downloadSQLManager.updateDownloadStatus(content.id, DownloadStatus.DOWNLOADING)
                        broadcastStatusUpdate(content.id, DownloadStatus.DOWNLOADING, null)
                    }
                } catch (e: DownloadException) {
                    // Failure broadcasts use the id taken from the intent, because content may be
                    // null here.
                    broadcastStatusUpdate(contentId, DownloadStatus.FAILED, e.message)
                    DataCleanerUtil.deleteDownload(content)
                } catch (e: Throwable) {
                    // Any other error, including the plain Exception thrown when the server gave
                    // no message, is reported with the not-found text instead of its own message.
                    broadcastStatusUpdate(contentId, DownloadStatus.FAILED, context.getString(R.string.download_error_title_not_found))
                    DataCleanerUtil.deleteDownload(content)
                }
            } catch (e: Throwable) {
                // ignore
            } finally {
                // Example: starts 1 and 2 are queued, so the counter is 2. After the first message
                // it drops to 1 and nothing stops. After the second it reaches 0, and the service
                // calls stopSelf(2).
                if (messageCounter.decrementAndGet() == 0) {
                    context.stopForeground(true)
                    context.stopSelf(message.arg2)
                }
            }
        }

        /**
         * Makes up to six requests. It returns the body of the first 201 response that has
         * non-empty data. A 412 response ends the retries early. If no attempt succeeds, it throws
         * a DownloadException carrying the last non-empty server error message, or a plain
         * Exception when there was none.
         */
        private fun fetchDownloadUrl(content: Content): String? {
            val restWsManager: RestWSManager = frameworkService.restWsManager
            var url: String? = null
            var errorMessage: String? = null

            // Retry up to six times, waiting between attempts, unless the server answers 412
            for (i in 0..5) {
                val response: WSAsyncTask.ServerResponse<String>? = restWsManager.getDownloadUrl(content.circRecord!!.circId)

                // Success needs both status 201 and a non-empty body. A 200 response or an empty
                // 201 counts as a failed attempt.
                if (response != null && response.statusCode == HttpURLConnection.HTTP_CREATED && !TextUtils.isEmpty(response.data)) {
                    url = response.data
                    break
                }

                if (response != null) {
                    if (!TextUtils.isEmpty(response.errorMessage)) {
                        errorMessage = response.errorMessage
                    }
                    if (response.statusCode == HttpURLConnection.HTTP_PRECON_FAILED) {
                        break
                    }
                }

                // The four-second wait also follows the sixth failed attempt. Six failures
                // therefore cost about 24 seconds of sleep on the handler thread, which delays
                // every later queued message.
                try {
                    Thread.sleep(4000)
                } catch (e: Throwable) {
                    // ignore
                }
            }

            if (TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(errorMessage)) {
                    throw Exception()
                } else {
                    throw DownloadException(errorMessage)
                }
            }
            return url
        }

        /**
         * Scans the contents of every borrowed title and returns the first whose id equals
         * contentId. If the data store fetch throws, the error is swallowed and the result is
         * null, just as when nothing matches.
         */
        private fun getContentById(contentId: Long): Content? {
            try {
                frameworkService.borrowedTitlesDataStore.fetch().forEach { title ->
                    title.contents.forEach { content ->
                        if (content.id != null && content.id == contentId) {
                            return content
                        }
                    }
                }
            } catch (e: Throwable) {
                // ignore
            }

            return null
        }

        /**
         * Receivers get the content id, the status and an optional message. The message is null on
         * the QUEUED and DOWNLOADING updates.
         */
        private fun broadcastStatusUpdate(contentId: Long, downloadStatus: DownloadStatus, message: String?) {
            val intent = Intent(Constants.ACTION_STATUS)
            intent.putExtra(Constants.EXTRA_CONTENT_ID, contentId)
            intent.putExtra(Constants.EXTRA_DOWNLOAD_STATUS, downloadStatus)
            intent.putExtra(Constants.EXTRA_MESSAGE, message)
            context.sendBroadcast(intent)
        }

    }

}
