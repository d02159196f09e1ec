/*
 * Closed set of music playback commands, each also a PlaybackAction; only the one that plays a
 * track carries data, the AudioPlaybackData to play.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.AudioPlaybackData

sealed interface MusicPlaybackAction : PlaybackAction {
    data object Resume : MusicPlaybackAction
    data object PreviousTrack : MusicPlaybackAction
    data object NextTrack : MusicPlaybackAction
    data class PlayTrack(val track: AudioPlaybackData) : MusicPlaybackAction
}
