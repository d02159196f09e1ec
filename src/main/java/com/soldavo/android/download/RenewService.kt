/*
 * Runs one content renewal for each queued work intent and reports its progress as broadcasts. It
 * marks the content RENEWING in the download database, asks the web service to renew it for the
 * signed-in user, and on success re-syncs playable contents when the title has local rows. Every
 * exit point resets the stored status to NONE, so the database never keeps RENEWING or a failure
 * state. Listeners learn the outcome only from the FAILED or COMPLETE broadcast.
 */
package com.soldavo.android.download

import android.app.Notification
import android.content.Intent
import android.database.Cursor

import androidx.core.app.NotificationCompat

import com.soldavo.android.R
import com.soldavo.android.util.extractContentIdFromIntent
import com.soldavo.android.util.extractTitleIdFromIntent
import com.soldavo.android.util.syncPlayableContents

import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.DownloadSQLiteHelper
import com.soldavo.android.sqlite.impl.PlayableContentSQLiteOpenHelper
import com.soldavo.android.ui.util.ServiceCompat
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Gets the web service from Koin; the message, data store and download helper come from the
 * Framework singleton when the service is constructed.
 */
class RenewService : QueueService(), KoinComponent {

    private val genericErrorMessage: String
    private val playableContentDataStore: PlayableContentSQLiteOpenHelper
    private val webService: WebService by inject()
    private val downloadSQLManager: DownloadSQLiteHelper

    init {
        val instance = Framework.instance
        genericErrorMessage = Framework.getString(R.string.generic_error)
        playableContentDataStore = instance.playableContentDataStore
        downloadSQLManager = instance.downloadSQLiteHelper
    }

    /**
     * The queue's foreground notification is declared as data sync work.
     */
    override val queueForegroundServiceType: ServiceCompat.ForegroundServiceType get() {
        return ServiceCompat.ForegroundServiceType.DATA_SYNC
    }

    /**
     * Posted on the shared download channel, with only a title and an icon.
     */
    override fun createNotification(): Notification {
        val notification = NotificationCompat.Builder(this, "download_notification_channel")
            .setContentTitle(getString(R.string.renewing_label))
            .setSmallIcon(R.drawable.ic_renew)
            .build()
        return notification
    }

    override suspend fun handleWorkIntent(intent: Intent) {
        val titleId = extractTitleIdFromIntent(intent)
        val contentId = extractContentIdFromIntent(intent)

        try {
            // A missing user throws here and ends in the catch below as a generic failure.
            val user = Framework.instance.user!!
            downloadSQLManager.updateRenewStatus(contentId, RenewStatus.RENEWING)
            publishBroadcast(contentId, RenewStatus.RENEWING, "")
            var response = webService.renewContentForUser(user.userId, contentId, user.patronId)
            // A response that is not a GenericResponse fails this cast and also ends as a generic
            // failure.
            if ((response as GenericResponse).status != ResponseStatus.OK) {
                val message = if (response is ErrorResponse && response.errorMessage.isNotBlank()) {
                    response.errorMessage
                } else {
                    genericErrorMessage
                }
                // The row goes back to NONE while the broadcast says FAILED, so the failure exists
                // only in the broadcast.
                downloadSQLManager.updateRenewStatus(contentId, RenewStatus.NONE)
                publishBroadcast(contentId, RenewStatus.FAILED, message)
                return
            }
            var cursor: Cursor? = null
            // A failed query or mapping yields an empty list, which skips the sync rather than
            // failing the renewal.
            val contents = runCatching {
                cursor = playableContentDataStore.readableDatabase.query(
                    "playable_content",
                    null,
                    "title_id = ?",
                    arrayOf("" + titleId),
                    null,
                    null,
                    null
                )
                playableContentDataStore.toPlayableContentList(cursor!!)
            }.getOrDefault(emptyList())
            // The cursor is closed outside the runCatching above, so it is closed even when
            // mapping threw.
            runCatching { cursor?.close() }
            if (contents.isNotEmpty()) {
                syncPlayableContents()
            }
        } catch (ignore: Throwable) {
            downloadSQLManager.updateRenewStatus(contentId, RenewStatus.NONE)
            publishBroadcast(contentId, RenewStatus.FAILED, genericErrorMessage)
            return
        }
        // Runs in its own try, so a failure while reporting completion still reaches listeners as
        // FAILED.
        try {
            downloadSQLManager.updateRenewStatus(contentId, RenewStatus.NONE)
            publishBroadcast(contentId, RenewStatus.COMPLETE, "")
        } catch (ignore: Throwable) {
            downloadSQLManager.updateRenewStatus(contentId, RenewStatus.NONE)
            publishBroadcast(contentId, RenewStatus.FAILED, genericErrorMessage)
        }
    }

    /**
     * Each renewal step reports on this action; the enum status goes in as a Serializable extra,
     * and message is empty except on failure.
     */
    fun publishBroadcast(contentId: Long, status: RenewStatus, message: String) {
        sendBroadcast(
            Intent("ACTION_RENEW_STATUS")
                .putExtra("EXTRA_CONTENT_ID", contentId)
                .putExtra("EXTRA_RENEW_STATUS", status)
                .putExtra("EXTRA_MESSAGE", message)
        )
    }
}
