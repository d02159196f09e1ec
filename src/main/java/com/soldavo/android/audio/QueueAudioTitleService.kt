package com.soldavo.android.audio

import android.app.Notification
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.download.QueueService
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.activity.LoadAudioPlaybackActivity
import com.soldavo.android.ui.util.ServiceCompat.ForegroundServiceType
import com.soldavo.android.util.extractTitleIdFromIntent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Starts audio titles chosen outside the app's screens (the home-screen widgets, through
 * HeadlessBGRestrictionCheckActivity, when background starts are allowed). Each queued intent
 * carries EXTRA_TITLE_ID; the title goes to a PlaybackManager, which runs the terms-of-use and
 * licence checks before AudioService plays it. Titles whose terms must be shown open
 * LoadAudioPlaybackActivity, which shows them.
 */
class QueueAudioTitleService : QueueService() {

    override val queueForegroundServiceType: ForegroundServiceType
        get() = ForegroundServiceType.MEDIA_PLAYBACK

    override fun createNotification(): Notification {
        return NotificationCompat.Builder(this, "playback_controls_notification_channel")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentText(getString(R.string.starting_playback_message))
            .build()
    }

    override suspend fun handleWorkIntent(intent: Intent) {
        val titleId = extractTitleIdFromIntent(intent)
        val title = intent.getStringExtra("EXTRA_CONTENT_TITLE").orEmpty()
        val outcome = CompletableDeferred<Unit>()
        val playbackManager = PlaybackManagerFactory.createPlaybackManager()

        withContext(Dispatchers.Main) {
            playbackManager.registerPlaybackCallback(object : DefaultPlaybackManagerCallback() {
                override fun onIntentToStartPlayback(intent: Intent) {
                    // The audio service is playing; the player screen stays closed.
                    outcome.complete(Unit)
                }

                override fun onPlaybackError(error: String) {
                    outcome.complete(Unit)
                }

                override fun onInitiatePlaybackFailed() {
                    outcome.complete(Unit)
                }

                override fun onTermsOfUseRequired(
                    kidsModeEnabled: Boolean,
                    termsDoc: WebContent,
                    contentId: Long,
                    trackIndex: Int
                ) {
                    startActivity(
                        Intent(this@QueueAudioTitleService, LoadAudioPlaybackActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("EXTRA_TITLE_ID", titleId)
                            .putExtra("EXTRA_CONTENT_TITLE", title)
                    )
                    outcome.complete(Unit)
                }
            })
            playbackManager.playContentWithId(titleId)
        }

        // One title at a time; a request that never answers frees the queue after a minute.
        withTimeoutOrNull(60000L) { outcome.await() }

        withContext(Dispatchers.Main) {
            playbackManager.unregisterPlaybackCallback()
        }
    }
}
