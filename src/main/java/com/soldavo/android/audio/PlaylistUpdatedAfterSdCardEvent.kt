package com.soldavo.android.audio

import android.util.Log

import com.soldavo.android.bean.ShuffleMode

suspend fun AudioService.onPlaylistUpdatedAfterSDCardEvent() {
    try {
        // The current item may no longer be playable if it was not downloaded and there is no network
        if (this.audioType == AudioType.AUDIOBOOK) {
            if (!this.networkManager.isNetworkAvailable("") && !this.playlist[this.currentPlaylistItem].downloaded) {
                this.terminate()
            }
        } else if (this.audioType == AudioType.MUSIC && !this.playlist[this.currentPlaylistItem].downloaded) {
            if (this.networkManager.isNetworkAvailable("")) {
                this.handleNextTrack(true)
            } else if (this.shuffleMode != ShuffleMode.ALL_ALBUMS) {
                this.terminate()
            }
        }
    } catch (th: Throwable) {
        // Only this handler reports the failure to listeners before stopping playback.
        this.sendPlaybackError(Log.getStackTraceString(th))
        this.terminate()
    }
}
