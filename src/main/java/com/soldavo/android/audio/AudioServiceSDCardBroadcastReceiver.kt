/*
 * Responds to any broadcast by updating the playlist's download state on an IO coroutine, then
 * calling onPlaylistUpdatedAfterSDCardEvent on the main thread.
 */
package com.soldavo.android.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioServiceSDCardBroadcastReceiver(private val service: AudioService) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A new scope with no parent is created for each broadcast, so onReceive returns at once
        // and nothing here cancels the work.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                service.updatePlaylistDownloadState()
            } catch (th: Throwable) {
                // If the update throws, the main-thread callback is skipped.
                return@launch
            }
            try {
                // The playlist is refreshed on the main thread once the download state is updated.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        service.onPlaylistUpdatedAfterSDCardEvent()
                    } catch (th: Throwable) {
                    }
                }
            } catch (th: Throwable) {
            }
        }
    }
}
