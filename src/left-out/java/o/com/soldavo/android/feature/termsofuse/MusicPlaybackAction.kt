/*
 * Defines the closed set of music playback commands, extending PlaybackAction: resume, play a
 * given track, or step to the previous or next track.
 */
package o.com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.AudioPlaybackData

internal sealed interface MusicPlaybackAction : PlaybackAction {
    data object Resume : MusicPlaybackAction
    data class PlayTrack(val track: AudioPlaybackData) : MusicPlaybackAction
    data object PreviousTrack : MusicPlaybackAction
    data object NextTrack : MusicPlaybackAction
}
