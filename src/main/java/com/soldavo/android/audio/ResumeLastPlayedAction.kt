/*
 * Loads the last played record from the data store and, if one exists, restores it into the audio
 * service; otherwise it terminates the service.
 */
package com.soldavo.android.audio

import com.soldavo.android.service.Framework

internal class ResumeLastPlayedAction(private val service: AudioService) {
    suspend operator fun invoke() {
        val lastPlayedAudioInfo = Framework.instance.lastPlayedAudioDataStore.getLastPlayedAudioInfo()
        if (lastPlayedAudioInfo != null) {
            // Saved track, speed, repeat and shuffle are restored before the saved title's playlist
            // is rebuilt.
            service.currentPlaylistItem = lastPlayedAudioInfo.trackIndex
            service.playbackSpeed = lastPlayedAudioInfo.speed
            service.repeatMode = lastPlayedAudioInfo.repeatMode
            service.shuffleMode = lastPlayedAudioInfo.shuffleMode
            // The lambda returns the saved content id and track index as a pair, and the same
            // index was also assigned to currentPlaylistItem above.
            service.preparePlaylist { Pair(lastPlayedAudioInfo.contentId, lastPlayedAudioInfo.trackIndex) }
        } else {
            service.terminate(true)
        }
    }
}
