/*
 * Pauses the service, passing true, when the audio-becoming-noisy broadcast arrives; other actions
 * are ignored.
 */
package com.soldavo.android.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AudioServiceBecomingNoisyBroadcastReceiver(private val service: AudioService) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == "android.media.AUDIO_BECOMING_NOISY") {
            service.pause(true)
        }
    }
}
