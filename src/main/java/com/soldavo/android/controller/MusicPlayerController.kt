/*
 * Declares the events a music player controller reports to an attached screen. These cover the
 * current item, the playlist, timing, playing state, and shuffle and repeat changes. They also
 * cover interruptions such as background restriction, multiple devices, missing content, finished
 * playback, required terms of use, and a switch to the audiobook player. It declares no commands
 * of its own beyond those inherited from Controller.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.AudioPlaybackData
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.MusicPlaybackAction

interface MusicPlayerController : Controller<MusicPlayerController.Callback> {

    interface Callback {

        fun onBackgroundRestriction()

        fun onCurrentItemChanged(playbackData: AudioPlaybackData, index: Int)

        fun onMultipleDevices(message: String)

        fun onPlaybackFinished(message: String)

        fun onPlaybackStateChanged(playing: Boolean)

        fun onPlaybackTimingUpdated(position: Int, duration: Int)

        fun onPlaylistUpdated(playlist: ArrayList<AudioPlaybackData>)

        fun onTermsOfUseRequired(kidsModeEnabled: Boolean, termsDoc: WebContent, action: MusicPlaybackAction)

        fun onSwitchToAudiobookPlayer()

        fun onContentNotFound()

        fun onShuffleModeChanged(shuffleMode: ShuffleMode)

        fun onRepeatModeChanged(repeatMode: RepeatMode)

    }

}
