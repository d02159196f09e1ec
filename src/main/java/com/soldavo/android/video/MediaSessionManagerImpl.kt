/*
 * Wraps a compat media session so system media controls can show playback and send play or pause
 * presses back to the caller's callback. The constructor creates and activates the session in
 * STATE_NONE. After that, initialize sets the title and duration, and updateState pushes playing
 * or paused with a position through one shared builder. release deactivates the session and drops
 * the callback, so later presses are ignored.
 */
package com.soldavo.android.video

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

class MediaSessionManagerImpl(
    context: Context,
    callback: MediaSessionManager.Callback?
) : MediaSessionManager {

    private var callback: MediaSessionManager.Callback?

    private val mediaSessionCallback = InternalMediaSessionCallback()
    private val playbackStateBuilder: PlaybackStateCompat.Builder
    private val mediaSession: MediaSessionCompat

    init {
        this.callback = callback
        playbackStateBuilder =
            PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, -1, 1f)
                .setActions(actions)
        mediaSession = MediaSessionCompat(context, MediaSessionManagerImpl::class.java.name)
        mediaSession.setCallback(mediaSessionCallback)
        mediaSession.setPlaybackState(playbackStateBuilder.build())
        mediaSession.setActive(true)
        mediaSession.setMediaButtonReceiver(null)
    }

    /**
     * The metadata duration is in milliseconds, so the incoming value is treated as seconds; for
     * example, 90 becomes 90000.
     */
    override fun initialize(title: String, duration: Long) {
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putText(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration * 1000L)
                .build()
        )
    }

    /**
     * The callback is cleared before release, so presses that arrive meanwhile do nothing. Each
     * session call is wrapped separately, so one failure doesn't skip the other.
     */
    override fun release() {
        mediaSession.setActive(false)
        callback = null
        try { mediaSession.release() } catch (t: Throwable) {}
        try { mediaSession.setCallback(null) } catch (t: Throwable) {}
    }

    override fun updateState(isPlaying: Boolean, position: Long) {
        val state = if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        playbackStateBuilder.setState(state, position, 1f)
        mediaSession.setPlaybackState(playbackStateBuilder.build())
    }

    /**
     * This getter has no backing field, so reading it in init before this declaration still
     * returns the combined flags.
     */
    private val actions: Long
        get() {
            val actions =
                PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            return actions
        }

    /**
     * Only play and pause are forwarded, and neither is forwarded once the callback is null.
     */
    inner class InternalMediaSessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() {
            if (callback != null) {
                callback!!.play()
            }
        }

        override fun onPause() {
            if (callback != null) {
                callback!!.pause()
            }
        }
    }
}
