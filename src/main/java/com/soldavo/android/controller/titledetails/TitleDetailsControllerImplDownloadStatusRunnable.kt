/*
 * Keeps the title details screen's progress display fresh for one content id: start queues an
 * immediate run on the main looper, each run reads downloadsDataStore and reposts itself 1.5 s
 * later, and stop cancels the pending post.
 */
package com.soldavo.android.controller.titledetails

import android.os.Handler
import android.os.Looper
import com.soldavo.android.download.DownloadState
import com.soldavo.android.runnable.LifecycleRunnable
import com.soldavo.android.util.convertDownloadProgressToPercent

/**
 * Polls the stored download state of one content id and reports download or processing progress to
 * the controller callback, rescheduling itself on the main looper until stopped.
 */
internal class TitleDetailsControllerImplDownloadStatusRunnable(
    val controller: TitleDetailsControllerImpl,
    val contentId: Long
) : LifecycleRunnable {
    val handler = Handler(Looper.getMainLooper())
    /**
     * Starts true, so a run before start does one poll and does not repost.
     */
    var stopped: Boolean = true

    override fun run() {
        // Any Throwable from reading or reporting is swallowed, and the repost below still
        // happens.
        try {
            val downloadMetaData = controller.downloadsDataStore.getDownloadMetaData(contentId)
            // States other than started and processing report nothing but keep the poll running.
            when (downloadMetaData.state) {
                DownloadState.STARTED -> controller.callback?.onDownloadProgressUpdate(
                    contentId,
                    convertDownloadProgressToPercent(downloadMetaData)
                )
                DownloadState.PROCESSING -> controller.callback?.onProcessingProgressUpdate(
                    contentId,
                    downloadMetaData.processingPercentProgress
                )
                else -> {}
            }
        } catch (ignored: Throwable) {
        }
        if (!stopped) {
            handler.postDelayed(this, 1500L)
        }
    }

    override fun start() {
        stopped = false
        handler.post(this)
    }

    override fun stop() {
        stopped = true
        handler.removeCallbacks(this)
    }

    override fun isStopped(): Boolean = stopped
}
