/*
 * Snapshot of the player's state, including position, speed, modes and playlist, as one immutable
 * value.
 */
package com.soldavo.android.audio

import android.os.SystemClock
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode

data class PlaybackStateData(
    val playing: Boolean,
    val stateNone: Boolean,
    val asyncWorkInProgress: Boolean,
    val position: Long,
    val updateTime: Long = SystemClock.elapsedRealtime(),
    val speed: Float,
    val audioType: AudioType,
    val repeatMode: RepeatMode,
    val shuffleMode: ShuffleMode,
    val playlist: List<PlaylistItem>
)
