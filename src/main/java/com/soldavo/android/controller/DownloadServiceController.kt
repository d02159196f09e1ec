/*
 * Contract between the download service and its controller. The service forwards lifecycle,
 * shutdown, Wi-Fi-only toggle and cancel events, and the Callback reports progress, completion,
 * status intents and waits for a connection.
 */
package com.soldavo.android.controller

import android.content.Intent

interface DownloadServiceController : Controller<DownloadServiceController.Callback> {

    fun setup()

    fun tearDown()

    fun onStartService()

    fun onSystemShutdown()

    fun onWifiOnlyDownloadToggled()

    fun cancelDownload(intent: Intent)

    interface Callback {
        fun onDownloadsComplete()
        fun onDownloadStatus(intent: Intent)
        fun onDownloadProgress(title: String, progress: Int)
        fun onProcessingProgress(title: String, progress: Int)
        fun onWaitingForInternetConnection()
        fun onWifiOnlyDownloadsEnabled()
    }
}
