/*
 * Matches broadcasts whose action reports that audio service playback started or failed.
 */
package com.soldavo.android.playback

import android.content.IntentFilter

internal class AudioServiceIntentFilter : IntentFilter() {

    init {
        addAction("AudioService:ACTION_PLAYBACK_STARTED")
        addAction("AudioService:ACTION_PLAYBACK_FAILURE")
    }

}
