package com.soldavo.android.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.soldavo.android.audio.QueueAudioTitleService
import com.soldavo.android.util.extractTitleIdFromIntent
import com.soldavo.android.util.isBackgroundRestrictionEnabled

/** This is a headless activity whose sole purpose is to determine if background usage is restricted
 * and then launch the appropriate next activity: if bg service use is permitted, launch the service,
 * else launch the audio playback foreground activity.
 */
class HeadlessBGRestrictionCheckActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isBackgroundRestrictionEnabled()) {
            Intent(this, LoadAudioPlaybackActivity::class.java).apply {
                putExtra(
                    "EXTRA_TITLE_ID",
                    extractTitleIdFromIntent(intent)
                )
                // A missing title is sent as an empty string, not null.
                putExtra(
                    "EXTRA_CONTENT_TITLE",
                    intent?.getStringExtra("EXTRA_CONTENT_TITLE").orEmpty()
                )
            }.also(this::startActivity)
        } else {
            // ContextCompat calls startForegroundService on Android 8.0 and later, so the service
            // must call startForeground promptly or the system stops it.
            Intent(
                this,
                QueueAudioTitleService::class.java
            ).putExtra(
                "EXTRA_TITLE_ID",
                extractTitleIdFromIntent(intent)
            ).also { ContextCompat.startForegroundService(this, it) }
        }

        // Runs on both branches, so this activity never stays on screen.
        finish()
    }
}
