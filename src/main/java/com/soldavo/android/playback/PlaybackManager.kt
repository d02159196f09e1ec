/*
 * Defines the playback API: start a title by content id, optionally at a track index and in kids
 * mode, cast prepared DASH data to a remote device, and query playback and cast state. Results and
 * events flow back through one registered Callback rather than return values. These include
 * failures, an Intent to launch the player, terms that must be accepted first, remote-device
 * connection changes and download status. Logout and library changes end playback of the account's
 * titles. DefaultCallback gives every event an empty body so listeners override only what they
 * need.
 */
package com.soldavo.android.playback

import android.content.Intent
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.WebContent
import com.soldavo.android.dash.DashPlaybackData

interface PlaybackManager {

    /**
     * unregisterPlaybackCallback takes no argument, so it is not tied to the callback passed here.
     */
    fun registerPlaybackCallback(callback: Callback)

    fun unregisterPlaybackCallback()

    /**
     * Overloaded for PlayableContent and plain Content so either kind of returned title can be
     * reported.
     */
    fun onTitleReturned(content: PlayableContent)

    fun onTitleReturned(content: Content)

    fun onLogout()

    /**
     * The account moved to another library, so playback of the old library's titles ends as on
     * logout.
     */
    fun onChangeLibrary() = onLogout()

    /**
     * kidsModeEnabled defaults to false, so Kotlin callers omitting it start normal playback.
     */
    fun playContentWithId(contentId: Long, kidsModeEnabled: Boolean = false)

    /**
     * Same as playContentWithId but begins at trackIndex; onTermsOfUseRequired hands back both
     * values so the request can be repeated after terms are accepted.
     */
    fun playContentWithIdAndTrackIndex(
        contentId: Long,
        trackIndex: Int,
        kidsModeEnabled: Boolean = false
    )

    fun playOnRemoteDevice(dashPlaybackData: DashPlaybackData)

    /**
     * Suspending, so callers must run inside a coroutine; the answer may need asynchronous work.
     */
    suspend fun isRemoteDeviceConnected(): Boolean

    suspend fun isMediaPlaying(): Boolean

    fun isCastEnabled(): Boolean

    fun getContentId(): Long

    fun getKindId(): Long

    fun isPlaybackStarted(): Boolean

    interface Callback {

        fun onInitiatePlaybackFailed()

        fun onPlaybackError(error: String)

        fun onIntentToStartPlayback(intent: Intent)

        /**
         * Carries the kids-mode flag, content id and track index of the blocked request along with
         * the terms document.
         */
        fun onTermsOfUseRequired(
            kidsModeEnabled: Boolean,
            termsDoc: WebContent,
            contentId: Long,
            trackIndex: Int
        )

        fun onConnectingToRemoteDevice(deviceName: String)

        fun onConnectedToRemoteDevice(audioPlaybackEnabled: Boolean, deviceName: String)

        fun onDisconnectedFromRemoteDevice(deviceName: String)

        fun onConnectionToRemoteDeviceFailed(deviceName: String)

        fun onRequestIntroduction()

        fun onDownloadStatusChanged(contentId: Long, isDownloaded: Boolean)

        fun onWifiOnlyDownloadsEnabled(content: PlayableContent)
    }

    /**
     * Same no-op behaviour as DefaultPlaybackManagerCallback, reachable as
     * PlaybackManager.DefaultCallback.
     */
    open class DefaultCallback : PlaybackManager.Callback {

        override fun onInitiatePlaybackFailed() {
        }

        override fun onPlaybackError(error: String) {
        }

        override fun onIntentToStartPlayback(intent: Intent) {
        }

        override fun onTermsOfUseRequired(
            kidsModeEnabled: Boolean,
            termsDoc: WebContent,
            contentId: Long,
            trackIndex: Int
        ) {
        }

        override fun onConnectingToRemoteDevice(deviceName: String) {
        }

        override fun onConnectedToRemoteDevice(audioPlaybackEnabled: Boolean, deviceName: String) {
        }

        override fun onDisconnectedFromRemoteDevice(deviceName: String) {
        }

        override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
        }

        override fun onRequestIntroduction() {
        }

        override fun onDownloadStatusChanged(contentId: Long, isDownloaded: Boolean) {
        }

        override fun onWifiOnlyDownloadsEnabled(content: PlayableContent) {
        }
    }
}
