/*
 * Passes the current playlist item to PostPlayInfoHandler to be stored and notified.
 */
package com.soldavo.android.audio

import com.soldavo.android.suggestion.PostPlayInfoHandler

class AudioServiceFetchAudiobookPostPlaySuggestionRunnable(private val service: AudioService) : Runnable {

    override fun run() {
        try {
            val it = service.playlist[service.currentPlaylistItem]
            PostPlayInfoHandler.storePostPlayInfoAndNotify(it)
        } catch (th: Throwable) {
        }
        // This is set outside the try, so a failed lookup still counts as fetched.
        service.suggestionAlreadyFetched = true
    }
}
