/*
 * Moves the audio service onto a newly generated playlist, starting at the given index.
 */
package com.soldavo.android.audio

internal class StartPlaylistAction(private val index: Int,
                                   private val service: AudioService,
                                   private val audioType: AudioType,
                                   private val newPlaylist: MutableList<PlaylistItem>) {
    suspend operator fun invoke() {
        // Any throwable, including a failed cast, skips the remaining steps and is dropped.
        try {
            (service.mediaSessionManager as MediaSessionManagerImpl).updateState(service.getCurrentPlaybackStateData())
            service.resetToInitializedState()
            service.currentPlaylistItem = index
            service.onPlaylistGenerated(newPlaylist, audioType)
        } catch (t: Throwable) {
            // no recovery
        }
    }
}
