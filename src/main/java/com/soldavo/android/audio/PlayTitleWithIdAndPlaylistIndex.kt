/*
 * Asks the service to prepare this title id at the given index, using -1 when the id is not
 * numeric.
 */
package com.soldavo.android.audio

class PlayTitleWithIdAndPlaylistIndex(
    private val service: AudioService,
    private val titleId: String,
    private val index: Int
) {

    suspend fun invoke() {
        service.preparePlaylist {
            (try { titleId.toLong() } catch (t: Throwable) { -1L }) to index
        }
    }

}
