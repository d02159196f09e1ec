/*
 * Hands a built playlist to the service. With shuffle on, a shuffled list is seeded from the item
 * at index; otherwise the list and audio type pass unchanged.
 */
package com.soldavo.android.audio

import com.soldavo.android.bean.ShuffleMode

class PreparePlaylistBlock(
    private val service: AudioService,
    private val playList: List<PlaylistItem>,
    private val index: Int,
    private val audioType: AudioType
) {

    suspend fun invoke() {
        if (service.shuffleMode != ShuffleMode.OFF) {
            service.createShuffledPlaylist(playList[index], service.shuffleMode)
        } else {
            service.onPlaylistGenerated(playList, audioType)
        }
    }

}
