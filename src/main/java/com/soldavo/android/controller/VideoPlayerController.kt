/*
 * Defines how a video player screen and its controller talk to each other. The screen calls the
 * controller for page load, playback toggling, caption choice and terms-of-use decisions. The
 * controller reports buffering, errors, remote device connection, player setup, captions and terms
 * state back through Callback. Implementations choose the order of these calls and the threads
 * they run on.
 */
package com.soldavo.android.controller

import android.content.Intent
import com.google.android.exoplayer2.ExoPlayer
import com.soldavo.android.bean.WebContent
import com.soldavo.android.dash.Subtitle
import com.soldavo.android.ui.util.CastInfoProvider

interface VideoPlayerController : Controller<VideoPlayerController.Callback> {

    override fun onActive(callback: VideoPlayerController.Callback)
    override fun onInactive()
    val castInfoProvider: CastInfoProvider
    fun onPageLoad()
    fun togglePlayback(isRemote: Boolean)
    fun enableCaption(caption: Subtitle)
    fun disableCaptions()
    fun acceptTermsAndPlayContent(content: WebContent)
    fun reviewTermsOfUse(content: WebContent)
    fun declineTermsOfUse(content: WebContent)
    val isPlaybackOnRemotePlayer: Boolean
    val isScreenCaptureDisabled: Boolean

    /**
     * The controller sends its events to this listener, which onActive supplies as the Controller
     * type argument.
     */
    interface Callback {
        fun onBuffering()
        fun onBufferingComplete()
        /**
         * Callers may leave out these defaulted arguments. Overriding implementations inherit the
         * defaults and cannot declare their own.
         */
        fun onGenericError(isExternalError: Boolean = false)
        fun onMultipleDeviceError(message: String? = null)
        fun onConnectedToRemoveDevice(isChromeCast: Boolean, deviceName: String)
        fun onConnectingToRemoteDevice(deviceName: String)
        fun onPlayerInitialized(player: ExoPlayer)
        fun onIntentToStartPlayback(intent: Intent)
        fun onPlaybackError(message: String? = null)
        fun onInitiatePlaybackFailed()
        fun onPlaybackComplete()
        fun onCaptionsAvailable(captions: List<Subtitle>, currentIndex: Int)
        fun onCaptionsUnavailable()
        fun onTermsOfUseRequired(isFirstDisplay: Boolean, content: WebContent)
        fun hideTermsDialog()
        fun onDisplayTermsOfUse(content: WebContent)
        fun onUserAccountLocked()
        fun onTermsOfUseAlreadyAccepted()
    }
}
