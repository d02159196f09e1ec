/*
 * Contract between a cast playback screen and its controller. The screen registers a Callback,
 * then forwards caption choices, player state changes and terms-of-use decisions. The controller
 * answers through the Callback with buffering, play state, title, duration, position, caption,
 * terms and error updates.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.SubtitleTrack
import com.soldavo.android.bean.WebContent

interface ChromecastPlaybackController : Controller<ChromecastPlaybackController.Callback> {

    fun register(callback: Callback)

    fun unregister()

    fun enableClosedCaption(track: SubtitleTrack?)

    fun handlePlayerStateChange(currentPlayerState: Int)

    fun sendUpdatedClosedCaptionTrackState()

    fun reviewTermsOfUse(termsDoc: WebContent)

    fun acceptTermsAndPlayContent(termsDoc: WebContent)

    fun declineTermsOfUse(termsDoc: WebContent)

    interface Callback {
        fun onBuffering()
        fun onPlaybackStateChanged(isPlaying: Boolean)
        fun onTitleInfoLoaded(titleString: String, imageUrl: String?)
        // Duration and position each arrive both as a raw Int and as a preformatted string, so the
        // screen does no formatting itself.
        fun onDurationUpdated(durationInSeconds: Int, formattedDuration: String)
        fun onPlaybackPositionChanged(positionTime: Int, positionTimeFormatted: String)
        fun onClosedCaptionsAvailable(tracks: MutableList<SubtitleTrack>, correctIndex: Int)
        fun onPlaybackTerminated()
        fun onUserAccountLocked()
        fun onDisplayTermsOfUse(termsDoc: WebContent)
        fun onTermsOfUseRequired(kidsModeEnabled: Boolean, termsDoc: WebContent)
        fun onTermsOfUseAlreadyAccepted()
        fun hideTermsDialog()
        fun onGenericError(clearDialogs: Boolean)
    }
}
