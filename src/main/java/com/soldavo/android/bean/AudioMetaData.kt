package com.soldavo.android.bean

/**
 * What the audio players show of the item now playing: album (book) title, track title, artist,
 * formatted duration, cover art URI and whether it plays from a download.
 */
data class AudioMetaData(
        val albumTitle: String?,
        val trackTitle: String?,
        val artist: String,
        val duration: String?,
        val coverArtUri: String?,
        val isDownloaded: Boolean
)
