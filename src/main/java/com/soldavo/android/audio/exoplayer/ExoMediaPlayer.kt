/*
 * Wraps an ExoPlayer behind the app's MediaPlayer interface, for DASH audiobook items and for
 * single audio files. setPlayerStateListener must run before prepareDashAudioItem, which
 * dereferences innerEventListener with !! outside any try. Each DASH item releases the player and
 * builds a new one, then attaches the InnerEventListener and a fresh analytics listener to it;
 * prepareRawAudio reuses the current instance instead. InnerEventListener turns ExoPlayer state
 * changes into MediaPlayer callbacks. Each prepare resets a flag so that only the first READY
 * state calls onPrepared.
 */
package com.soldavo.android.audio.exoplayer

import android.content.Context
import android.net.Uri
import android.util.Log


import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.text.Cue
import com.soldavo.android.analytics.MediaAnalyticAttributes
import com.soldavo.android.analytics.MediaAnalyticsListener
import com.soldavo.android.audio.MediaPlayer
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.dash.buildExtractorMediaSource
import com.soldavo.android.dash.buildMediaSourceWithDashManifestUrl
import com.soldavo.android.dash.createExoPlayerInstanceForWidevineDash
import com.soldavo.android.dash.getStreamingDashManifestUrl

import java.io.File

class ExoMediaPlayer(private val context: Context, var mediaAnalyticAttributes: MediaAnalyticAttributes) : MediaPlayer {

    /**
     * prepareDashAudioItem releases this instance and assigns a new one, so a reference held
     * elsewhere ends up pointing at a released player.
     */
    var exoPlayer: ExoPlayer = createExoPlayerInstanceForWidevineDash()
    var analyticsListener: AnalyticsListener? = null
    /**
     * Set by setPlayerStateListener; it also holds the onPrepared flag that both prepare methods
     * reset.
     */
    var innerEventListener: InnerEventListener? = null

    override fun prepareDashAudioItem(playlistItem: PlaylistItem) {
        val audioUri: Uri
        // A downloaded item plays from the manifest file at downloadedManifestUrl; any other item
        // streams from a manifest URL built from its mediaKey.
        if (playlistItem.downloaded) {
            audioUri = Uri.fromFile(File(playlistItem.downloadedManifestUrl))
        } else {
            audioUri = Uri.parse(getStreamingDashManifestUrl(playlistItem.mediaKey))
        }
        // The ids go to the media source builder as strings, along with the mediaKey and the
        // downloaded flag.
        val dashPlaybackData = DashPlaybackData()
        dashPlaybackData.circId = playlistItem.circId.toString()
        dashPlaybackData.downloaded = playlistItem.downloaded
        dashPlaybackData.mediaKey = playlistItem.mediaKey
        dashPlaybackData.patronId = playlistItem.patronId.toString()
        try {
            exoPlayer.removeListener(innerEventListener!!)
        } catch (t: Throwable) {

        }
        // The old instance is released before the new one is created, and its listeners do not
        // carry over, so the state and analytics listeners are attached again below.
        exoPlayer.release()
        exoPlayer = createExoPlayerInstanceForWidevineDash()
        try {
            exoPlayer.addListener(innerEventListener!!)
        } catch (error: Exception) {

        }
        analyticsListener?.let { exoPlayer.removeAnalyticsListener(it) }
        // The listener is built from the current mediaAnalyticAttributes, so attributes assigned
        // since the last item apply to this one.
        analyticsListener = MediaAnalyticsListener(mediaAnalyticAttributes)
        exoPlayer.addAnalyticsListener(analyticsListener!!)

        val mediaSource = buildMediaSourceWithDashManifestUrl(MediaItem.fromUri(audioUri), dashPlaybackData)
        // Resetting the flag here makes the first STATE_READY of this item call onPrepared.
        innerEventListener!!.wasOnPreparedCalled = false
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.prepare()
    }

    override fun getCurrentPosition(): Long {
        return exoPlayer.currentPosition
    }

    override fun getDuration(): Long {
        return exoPlayer.duration
    }

    override fun pause() {
        // Only clears playWhenReady, so the item and position stay loaded and play() resumes from
        // here.
        exoPlayer.playWhenReady = false
    }

    /**
     * A null listener gives an InnerEventListener whose state callback returns at once and whose
     * error and seek callbacks skip it through ?.
     */
    override fun setPlayerStateListener(listener: MediaPlayer.PlayerStateListener?) {
        try {
            exoPlayer.removeListener(innerEventListener!!)
        } catch (t: Throwable) {

        }
        innerEventListener = InnerEventListener(listener)
        exoPlayer.addListener(innerEventListener!!)
        analyticsListener?.let { exoPlayer.removeAnalyticsListener(it) }
        analyticsListener = MediaAnalyticsListener(mediaAnalyticAttributes)
        exoPlayer.addAnalyticsListener(analyticsListener!!)
    }

    /**
     * Plays one audio file (a read-along page's track) on the current instance, which keeps its
     * listeners; onPrepared fires again for it.
     */
    override fun prepareRawAudio(uri: Uri) {
        innerEventListener?.wasOnPreparedCalled = false
        exoPlayer.setMediaSource(buildExtractorMediaSource(context, uri))
        exoPlayer.prepare()
    }

    override fun getContentUri(): Uri? {
        // Null when no item is set; for a downloaded DASH item this is the file Uri of its
        // manifest.
        return exoPlayer.currentMediaItem?.localConfiguration?.uri
    }

    /**
     * ExoPlayer reports playing only while ready and playing, so this can be false just after
     * play() while the player is still buffering.
     */
    override fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    override fun play() {
        exoPlayer.playWhenReady = true
    }

    override fun seekTo(positionMs: Long) {
        exoPlayer.seekTo(positionMs)
    }

    override fun release() {
        exoPlayer.release()
    }

    override fun setPlaybackSpeed(speed: Float) {
        // Pitch is fixed at 1f, so changing the speed leaves the pitch as it is.
        exoPlayer.playbackParameters = PlaybackParameters(speed, 1f)
    }

    class InnerEventListener(val listener: MediaPlayer.PlayerStateListener?) : Player.Listener {

        /**
         * True from the first STATE_READY after a prepare until the next prepare resets it.
         */
        var wasOnPreparedCalled = false

        override fun onMediaMetadataChanged(mediaMetadata: com.google.android.exoplayer2.MediaMetadata) {}

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

        override fun onEvents(player: com.google.android.exoplayer2.Player, events: com.google.android.exoplayer2.Player.Events) {}

        override fun onPlayerErrorChanged(error: PlaybackException?) {}

        override fun onTracksChanged(tracks: com.google.android.exoplayer2.Tracks) {}

        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}

        override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}

        override fun onMetadata(metadata: com.google.android.exoplayer2.metadata.Metadata) {}

        override fun onIsLoadingChanged(isLoading: Boolean) {}

        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

        override fun onTimelineChanged(timeline: com.google.android.exoplayer2.Timeline, reason: Int) {}

        override fun onVideoSizeChanged(videoSize: com.google.android.exoplayer2.video.VideoSize) {}

        override fun onVolumeChanged(volume: Float) {}

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}

        override fun onSurfaceSizeChanged(width: Int, height: Int) {}

        override fun onAvailableCommandsChanged(availableCommands: com.google.android.exoplayer2.Player.Commands) {}

        override fun onRenderedFirstFrame() {}

        override fun onRepeatModeChanged(repeatMode: Int) {}

        override fun onLoadingChanged(isLoading: Boolean) {}

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

        override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}

        override fun onIsPlayingChanged(isPlaying: Boolean) {}

        override fun onCues(cues: MutableList<Cue>) {}

        override fun onPositionDiscontinuity(reason: Int) {}

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (listener == null) {
                return
            }
            when (playbackState) {
                // Example: prepare, then BUFFERING, then READY calls onPrepared; a later seek
                // gives BUFFERING then READY again, which calls nothing because the flag is
                // already set.
                Player.STATE_READY -> if (!wasOnPreparedCalled) {
                    wasOnPreparedCalled = true
                    listener.onPrepared()
                }
                // Unlike READY, this has no flag, so every transition to ENDED calls onComplete.
                Player.STATE_ENDED -> listener.onComplete()
                Player.STATE_BUFFERING, Player.STATE_IDLE -> {
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The listener receives the error's stack trace as text, or null if building that text
            // throws.
            listener?.onError(try { Log.getStackTraceString(error) } catch (t: Throwable) { null })
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            // Only seeks call onSeeked; discontinuities with any other reason are ignored.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                listener?.onSeeked()
            }
        }

    }

}
