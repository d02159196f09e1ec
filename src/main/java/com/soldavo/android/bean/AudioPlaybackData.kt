package com.soldavo.android.bean

import com.soldavo.android.util.formatTimeHMS

/**
 * One music track as the player's queue and track lists show it. id is the track's media-session
 * queue id; duration is in seconds.
 */
data class AudioPlaybackData(
        val id: Long = 0,
        val trackTitle: String = "",
        val albumTitle: String = "",
        val artist: String = "",
        val duration: Int = 0,
        val coverArtUri: String? = null,
        val isDownloaded: Boolean = false
) {
    val formattedDuration: String
        get() = formatTimeHMS(duration)
}
