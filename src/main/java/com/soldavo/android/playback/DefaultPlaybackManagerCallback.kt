/*
 * Gives every PlaybackManager.Callback method an empty body, so an open subclass overrides only
 * the events it cares about and silently ignores all others.
 */
package com.soldavo.android.playback

import android.content.Intent
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.WebContent

open class DefaultPlaybackManagerCallback : PlaybackManager.Callback {

    override fun onConnectedToRemoteDevice(
        audioPlaybackEnabled: Boolean,
        deviceName: String
    ) {
    }

    override fun onConnectingToRemoteDevice(deviceName: String) {
    }

    override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
    }

    override fun onDisconnectedFromRemoteDevice(deviceName: String) {
    }

    override fun onDownloadStatusChanged(contentId: Long, isDownloaded: Boolean) {
    }

    override fun onInitiatePlaybackFailed() {
    }

    override fun onIntentToStartPlayback(intent: Intent) {
    }

    override fun onPlaybackError(error: String) {
    }

    override fun onRequestIntroduction() {
    }

    /**
     * With this empty body the terms document is dropped along with the contentId and trackIndex
     * needed to retry playback; a subclass that must show terms overrides this.
     */
    override fun onTermsOfUseRequired(
        kidsModeEnabled: Boolean,
        termsDoc: WebContent,
        contentId: Long,
        trackIndex: Int
    ) {
    }

    override fun onWifiOnlyDownloadsEnabled(content: PlayableContent) {
    }
}
