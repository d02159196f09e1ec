/*
 * Handles a deleted-title intent. When the content id is real and the audio type matches the
 * current one, it refreshes the media items. It then stops playback if the current audiobook was
 * deleted. For music it stops when offline, or when online refreshes the playlist on an IO
 * coroutine before advancing. Errors are silently discarded.
 */
package com.soldavo.android.audio

import android.content.Intent

import com.soldavo.android.bean.ShuffleMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun AudioService.handleTitleDeleted(intent: Intent) {
    try {
        val contentId = intent.getLongExtra("AudioService:EXTRA_CONTENT_ID", -1)
        val deletedAudioType = intent.getSerializableExtra("AudioService:EXTRA_AUDIO_TYPE") as AudioType
        // getLongExtra returns -1 when the extra is absent, so an intent without an id is ignored.
        if (contentId != -1L && this.audioType == deletedAudioType) {
            this.requestUpdateMediaItems()
            if (this.audioType == AudioType.AUDIOBOOK && this.playlist[this.currentPlaylistItem].id == contentId) {
                this.terminate()
            } else if (this.audioType == AudioType.MUSIC && (this.playlist[this.currentPlaylistItem].id == contentId || this.shuffleMode == ShuffleMode.ALL_ALBUMS)) {
                // Music can only continue with another track while online
                if (this.networkManager.isNetworkAvailable("")) {
                    try {
                        // Not awaited: this function returns before the playlist update and track
                        // change finish.
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                this@handleTitleDeleted.updatePlaylistThenHandleNext()
                            } catch (th: Throwable) {
                            }
                        }
                    } catch (th2: Throwable) {
                    }
                } else {
                    this.terminate()
                }
            }
        }
    } catch (th3: Throwable) {
    }
}
