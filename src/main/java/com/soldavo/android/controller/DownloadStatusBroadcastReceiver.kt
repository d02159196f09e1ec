/*
 * Turns download-status broadcasts into controller updates: each onReceive launches a suspend
 * block on the controller's dispatcher, reads the content ID, download state and failure reason
 * from the intent, and passes them to processDownloadStatusUpdate.
 */
package com.soldavo.android.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldavo.android.util.extractContentIdFromIntent
import com.soldavo.android.util.extractDownloadStateFromIntent
import com.soldavo.android.util.launchSuspendOnDispatcher

internal class DownloadStatusBroadcastReceiver(
    private val impl: BrowseMoreBingePassBundleControllerImpl
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        launchSuspendOnDispatcher(impl.dispatcher) {
            val contentId = extractContentIdFromIntent(intent)
            val downloadState = extractDownloadStateFromIntent(intent)
            // If the failure-reason extra is absent it becomes an empty string, so the update
            // always gets a non-null reason.
            val failureReason = intent.getStringExtra("EXTRA_DOWNLOAD_FAILURE_REASON") ?: ""

            impl.processDownloadStatusUpdate(contentId, downloadState, failureReason)
        }
    }
}
