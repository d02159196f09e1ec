/*
 * Relays a DownloadManager completion broadcast to DownloadService. It looks up the content id
 * stored for the finished download id, then starts the service in the foreground with both ids.
 * Any failure is logged and not rethrown.
 */
package com.soldavo.android.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class DownloadCompleteBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        try {
            val frameworkService = FrameworkServiceFactory.getInstance()
            val downloadSqlManager = frameworkService.downloadSqlManager
            // A missing download-id extra yields -1, and that value is passed to the lookup
            // unchanged.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val contentId = downloadSqlManager.getContentIdFromDownloadId(downloadId)
            if (contentId != null && contentId == -1L) return
            ContextCompat.startForegroundService(context, Intent(context, DownloadService::class.java)
                    .putExtra(Constants.EXTRA_CONTENT_ID, contentId!!)
                    .putExtra(Constants.EXTRA_DOWNLOAD_ID, downloadId))
        } catch (e: Throwable) {
            Log.e("DownloadCompleteReceiver", "Could not relay completed download to DownloadService", e)
        }
    }

}
