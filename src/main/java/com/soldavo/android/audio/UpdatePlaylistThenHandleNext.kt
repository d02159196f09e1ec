package com.soldavo.android.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun AudioService.updatePlaylistThenHandleNext() {
    try {
        // This runs in the caller's coroutine before the main-thread launch below. This function
        // returns without waiting for the next track.
        this.updatePlaylistDownloadState()
        try {
            // Moving on to the next track has to happen on the main thread
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    this@updatePlaylistThenHandleNext.handleNextTrackSafely()
                } catch (th: Throwable) {
                }
            }
        } catch (th2: Throwable) {
        }
    } catch (th3: Throwable) {
    }
}
