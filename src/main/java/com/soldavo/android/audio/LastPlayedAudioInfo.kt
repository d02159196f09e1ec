/*
 * Groups what is recorded about the last played audio: its content, title, artist, track index,
 * speed, type, and shuffle and repeat modes.
 */
package com.soldavo.android.audio

import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode

data class LastPlayedAudioInfo(
    val contentId: Long,
    val title: String,
    val artist: String,
    val trackIndex: Int,
    val speed: Float,
    val audioType: AudioType,
    val shuffleMode: ShuffleMode,
    val repeatMode: RepeatMode
)
