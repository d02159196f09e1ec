/*
 * Handles a previous-track request. Past three seconds it restarts the current track; otherwise it
 * picks an earlier index according to the repeat mode. Offline, it walks back past tracks that are
 * not downloaded. If no playable index remains, or anything throws, playback is terminated.
 */
package com.soldavo.android.audio

import android.util.Log
import com.soldavo.android.bean.RepeatMode

class PreviousTrack(
    private val service: AudioService
) {

    suspend fun invoke() {
        try {
            if (service.isTermsRequired()) {
                return
            }

            // Restart the current track once it has played past three seconds
            if (service.getCurrentPlaybackPositionMs() > 3000) {
                service.playItemAtIndex(service.currentPlaylistItem)
                return
            }

            var attempts = 0
            // Repeat ONE replays the same index, and repeat ALL wraps from the first track to the
            // last; for example, with 5 items and current index 0 the target is 4.
            var nextIndexToPlay = if (service.repeatMode == RepeatMode.ONE) {
                service.currentPlaylistItem
            } else {
                (if (service.repeatMode == RepeatMode.ALL && !service.isValidTrackIndex(service.currentPlaylistItem - 1)) service.playlist.size else service.currentPlaylistItem) - 1
            }
            if (service.isValidTrackIndex(nextIndexToPlay)) {
                var item: PlaylistItem = service.playlist[nextIndexToPlay]
                // While offline, step back past tracks that are not downloaded
                while (!service.networkManager.isNetworkAvailable("") && !item.downloaded && attempts != service.playlist.size) {
                    attempts++
                    if (!service.isValidTrackIndex(--nextIndexToPlay)) {
                        break
                    }
                    item = service.playlist[nextIndexToPlay]
                }
            } else {
                // An invalid target falls back to the current track.
                nextIndexToPlay = service.currentPlaylistItem
                attempts = 0
            }

            if (attempts != service.playlist.size && service.isValidTrackIndex(nextIndexToPlay)) {
                service.pause(false)
                service.playItemAtIndex(nextIndexToPlay)
            } else {
                service.terminate()
            }
        } catch (t: Throwable) {
            service.sendPlaybackError(Log.getStackTraceString(t))
            service.terminate()
        }

    }

}
