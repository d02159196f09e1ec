/*
 * Advances to the next track, silently discarding any thrown error.
 */
package com.soldavo.android.audio

fun AudioService.handleNextTrackSafely() {
    try {
        this.handleNextTrack(true, this.playingBeforeAudioFocusLoss)
    } catch (th: Throwable) {
    }
}
