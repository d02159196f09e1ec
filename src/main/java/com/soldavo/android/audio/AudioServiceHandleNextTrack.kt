package com.soldavo.android.audio

import android.util.Log
import com.soldavo.android.bean.RepeatMode

/**
 * extension method of AudioService
 *
 * Handle track is finished
 */
internal suspend fun AudioService.handleNextTrack(
        terminateOnNoNextTrack: Boolean,
        startPlayback: Boolean
) {
    try {
        // Returns without advancing or terminating while terms are required.
        if (isTermsRequired()) return
        // if repeat one before the end of the track, just go back to the start
        var nextTrack = if (repeatMode == RepeatMode.ONE) currentPlaylistItem
        // if repeat all and last track, go back to start (index 0)
        else if (repeatMode == RepeatMode.ALL && !isValidTrackIndex(currentPlaylistItem + 1)) 0
        // set the next index, just increment the current
        else currentPlaylistItem + 1

        // make sure this is a valid index
        if (isValidTrackIndex(nextTrack)) {
            // i counts tracks skipped because they are not downloaded while offline.
            var i = 0
            var playlistItem = playlist[nextTrack]
            // skip non-downloaded tracks if not connected to network
            while (!networkManager.isNetworkAvailable("")
                    && !playlistItem.downloaded
                    && i != playlist.size) {
                i++
                nextTrack++
                if (!isValidTrackIndex(nextTrack)) {
                    break
                }
                playlistItem = playlist[nextTrack]
            }

            // if reached the end of the list and we find nothing, just terminate
            if (i == playlist.size) {
                terminate()

            } else if (isValidTrackIndex(nextTrack)) {
                // Without startPlayback the next index is found but nothing plays and the service
                // keeps running.
                if (startPlayback) {
                    pause(false)
                    playItemAtIndex(nextTrack)
                }

            } else {
                // Offline skipping ran past the last track without finding a downloaded one.
                terminate()
            }
        } else if (terminateOnNoNextTrack) {
            // Only when there is no next track and the caller asks for it; the last-played state
            // is cleared first.
            updateLastPlayedState(LastPlayedState.NONE)
            terminate()
        }
    } catch (throwable: Throwable) {
        // Any failure is sent as a playback error with its stack trace, then the service
        // terminates.
        sendPlaybackError(Log.getStackTraceString(throwable))
        terminate()
    }
}
