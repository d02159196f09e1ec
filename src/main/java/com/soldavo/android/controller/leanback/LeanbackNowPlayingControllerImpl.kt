/*
 * Connects through the connection manager's singleton and tells a now-playing callback either what
 * is playing, as AudioMetaData, or that nothing is playing. onActive registers this object with
 * the manager and connects. Once connected, a MediaControllerCompat is built from the session
 * token, and an inner listener keeps forwarding session events and metadata changes until
 * onInactive tears the connection down.
 */
package com.soldavo.android.controller.leanback

import android.media.MediaMetadata
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.soldavo.android.app.App
import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.bean.AudioMetaData

class LeanbackNowPlayingControllerImpl : LeanbackNowPlayingController,
    MediaBrowserConnectionManager.Callback {

    private val connectionManager: MediaBrowserConnectionManager
    private val innerMediaSessionListener: InnerMediaSessionListener
    private var callback: LeanbackNowPlayingController.Callback? = null
    private var mediaControllerCompat: MediaControllerCompat? = null

    init {
        connectionManager = MediaBrowserConnectionManager.instance
        innerMediaSessionListener = InnerMediaSessionListener()
    }

    override fun onActive(callback: LeanbackNowPlayingController.Callback) {
        this.callback = callback
        // Any error while connecting is reported as nothing playing rather than thrown.
        try {
            connectionManager.callback = this
            connectionManager.connect()
        } catch (e: Throwable) {
            onMediaBrowserConnectionFailure()
        }
    }

    override fun onInactive() {
        callback = null
        cleanUpMediaBrowseConnection()
    }

    override fun onMediaBrowserConnected() {
        try {
            val mediaSessionToken = connectionManager.mediaSessionToken
            mediaControllerCompat =
                MediaControllerCompat(App.getInstance(), mediaSessionToken)
            // The listener is registered before the state check, so it stays attached even when
            // nothing-playing is reported, until cleanUpMediaBrowseConnection runs.
            mediaControllerCompat!!.registerCallback(innerMediaSessionListener)
            // A STATE_NONE playback state counts as nothing playing. A null playback state falls
            // through to the metadata check.
            if (mediaControllerCompat != null && mediaControllerCompat!!.playbackState != null && mediaControllerCompat!!.playbackState.state == PlaybackStateCompat.STATE_NONE) {
                onMediaBrowserConnectionFailure()
            } else {
                val metaData =
                    buildPlaybackMetaData(mediaControllerCompat!!.metadata)
                if (metaData == null) {
                    onMediaBrowserConnectionFailure()
                } else if (callback != null) {
                    callback!!.onMetaData(metaData)
                }
            }
        } catch (e: Throwable) {
            onMediaBrowserConnectionFailure()
        }
    }

    override fun onMediaBrowserConnectionFailure() {
        if (callback != null) {
            callback!!.onNothingPlaying()
        }
    }

    /////////////////////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////////////////////

    private fun buildPlaybackMetaData(data: MediaMetadataCompat?): AudioMetaData? {
        // Any missing piece makes the method return null through the catch: null metadata, art
        // URI, title or artist. Callers treat that null differently, so nothing is guaranteed to
        // be reported on failure.
        try {
            val albumArtUri =
                data!!.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
            val categoryId = isAudiobookPlayback(mediaControllerCompat!!)
            // Every occurrence of "270" in the URI is replaced, with "1080" for audiobooks and
            // "916" otherwise. A URI without "270" passes through unchanged.
            val albumArt =
                if (categoryId) albumArtUri!!.replace("270", "1080") else albumArtUri!!.replace(
                    "270",
                    "916"
                )
            val title = data.getString(MediaMetadata.METADATA_KEY_TITLE)
            val artist = data.getString(MediaMetadata.METADATA_KEY_ARTIST)
            return AudioMetaData(
                null,
                title!!,
                artist!!,
                null,
                albumArt,
                false
            )
        } catch (ignore: Throwable) {
        }
        return null
    }

    private fun cleanUpMediaBrowseConnection() {
        // The callback is cleared first so the manager no longer reports to this object during or
        // after disconnect.
        connectionManager.callback = null
        try {
            connectionManager.disconnect()
        } catch (ignore: Throwable) {
        }
        // Each teardown step has its own catch, so a failed disconnect still unregisters the
        // listener.
        try {
            mediaControllerCompat?.unregisterCallback(innerMediaSessionListener)
        } catch (ignore: Throwable) {
        }
        mediaControllerCompat = null
    }

    private fun isAudiobookPlayback(mediaControllerCompat: MediaControllerCompat): Boolean {
        // Audiobook playback is recognised only by this exact extra value in the playback state. A
        // missing state or extra counts as not an audiobook.
        return "MEDIA_SESSION_AUDIO_TYPE_AUDIOBOOK" ==
                mediaControllerCompat.playbackState?.extras?.getString("MEDIA_SESSION_EXTRA_AUDIO_TYPE")
    }

    private inner class InnerMediaSessionListener : MediaControllerCompat.Callback() {

        override fun onSessionEvent(session: String?, extras: Bundle?) {
            if (session == null) return

            // Only these two events end playback on screen. Other session events are ignored.
            when (session) {
                "MEDIA_SESSION_EVENT_TERMINATE", "MEDIA_SESSION_EVENT_MULTIPLE_DEVICE_WARNING" -> {
                    callback?.onNothingPlaying()
                }
            }
        }

        override fun onSessionDestroyed() {
            callback?.onNothingPlaying()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Unlike on connection, metadata that cannot be built is ignored here, so the last
            // shown item stays on screen.
            val metaData = buildPlaybackMetaData(metadata)
            if (metaData != null && callback != null) {
                callback!!.onMetaData(metaData)
            }
        }
    }
}
