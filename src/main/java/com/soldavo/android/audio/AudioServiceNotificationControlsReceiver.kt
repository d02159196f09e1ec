/*
 * Forwards any non-null broadcast intent to handleNotificationControl without filtering by action;
 * null intents are dropped.
 */
package com.soldavo.android.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AudioServiceNotificationControlsReceiver(private val service: AudioService) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            service.handleNotificationControl(intent)
        }
    }
}
