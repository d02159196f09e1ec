/*
 * Relays bookmark-added broadcasts from the audio service to the player activity's controller and
 * ignores every other action.
 */
package com.soldavo.android.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldavo.android.audio.AudiobookBookmark

class AudioServiceBroadcastReceiver(private val activity: AudiobookPlayerActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        var action = intent?.action
        if (action == null) {
            action = ""
        }
        // A missing extra, or one that is not an AudiobookBookmark, reaches onBookmarkAdded as
        // null instead of failing the cast.
        if (action == "AudioService:ACTION_BOOKMARK_ADDED") {
            activity.controller.onBookmarkAdded(
                intent?.getSerializableExtra("AudioService:EXTRA_AUDIOBOOK_BOOKMARK")
                    as? AudiobookBookmark
            )
        }
    }
}
