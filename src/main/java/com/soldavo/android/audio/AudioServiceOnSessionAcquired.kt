/*
 * Starts playback of the current playlist item once a session is acquired.
 */
package com.soldavo.android.audio

fun AudioService.onSessionAcquired() {
    playItemAtIndex(currentPlaylistItem)
}
