package com.soldavo.android.audio.exoplayer

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.runtime.R
import androidx.media.MediaBrowserCompatUtils

import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.text.Cue
import com.soldavo.android.analytics.MediaAnalyticAttributes
import com.soldavo.android.analytics.MediaAnalyticsListener
import com.soldavo.android.audio.MediaPlayer
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.dash.DashPlaybackData

import java.io.File

/**
 * Plays DASH audio items through an ExoPlayer. Each prepared item gets a new player instance, and
 * the state and analytics listeners are moved onto it.
 */
class ExoMediaPlayer(context: Context, var mediaAnalyticAttributes: MediaAnalyticAttributes) : MediaPlayer {

    /**
     * Replaced on every prepareDashAudioItem call, so a reference read before a prepare does not
     * point to the player of the next item.
     */
    var exoPlayer: ExoPlayer = MediaBrowserCompatUtils.createExoPlayerInstanceForWidevineDash()
    var analyticsListener: AnalyticsListener? = null
    var innerEventListener: InnerEventListener? = null

    override fun prepareDashAudioItem(playlistItem: PlaylistItem) {
        val audioUri: Uri
        // Downloaded items play from the local manifest file; others stream from the manifest URL
        // built from mediaKey.
        if (playlistItem.downloaded) {
            audioUri = Uri.fromFile(File(playlistItem.downloadedManifestUrl))
        } else {
            audioUri = Uri.parse(R.id.getStreamingDashManifestUrl(playlistItem.mediaKey))
        }
        val dashPlaybackData = DashPlaybackData()
        dashPlaybackData.circId = playlistItem.circId.toString()
        dashPlaybackData.downloaded = playlistItem.downloaded
        dashPlaybackData.mediaKey = playlistItem.mediaKey
        dashPlaybackData.patronId = playlistItem.patronId.toString()
        // Any failure detaching from the old instance is ignored, so the new instance is still
        // created.
        try {
            exoPlayer.removeListener(innerEventListener)
        } catch (t: Throwable) {

        }
        exoPlayer = MediaBrowserCompatUtils.createExoPlayerInstanceForWidevineDash()
        try {
            exoPlayer.addListener(innerEventListener)
        } catch (error: Exception) {

        }
        // Rebuilt on each prepare, so a changed mediaAnalyticAttributes takes effect with the next
        // item.
        exoPlayer.removeAnalyticsListener(analyticsListener)
        analyticsListener = MediaAnalyticsListener(mediaAnalyticAttributes)
        exoPlayer.addAnalyticsListener(analyticsListener!!)

        val mediaSource = MediaBrowserCompatUtils.buildMediaSourceWithDashManifestUrl(MediaItem.fromUri(audioUri), dashPlaybackData)
        // Precondition: setPlayerStateListener must have run first, or this throws
        // NullPointerException. Resetting the flag before prepare lets this item's first READY
        // state fire onPrepared.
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
        exoPlayer.playWhenReady = false
    }

    /**
     * Replaces the state listener and the analytics listener on the current instance. Call this
     * before prepareDashAudioItem, which needs innerEventListener set.
     */
    override fun setPlayerStateListener(listener: PlayerStateListener?) {
        try {
            exoPlayer.removeListener(innerEventListener)
        } catch (t: Throwable) {

        }
        innerEventListener = InnerEventListener(listener)
        exoPlayer.addListener(innerEventListener!!)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        analyticsListener = MediaAnalyticsListener(mediaAnalyticAttributes)
        exoPlayer.addAnalyticsListener(analyticsListener!!)
        (exoPlayer as SimpleExoPlayer).setThrowsWhenUsingWrongThread(false)
    }

    /**
     * Forwards only first readiness, completion, errors and seeks to listener; every other
     * callback is a no-op.
     */
    class InnerEventListener(val listener: PlayerStateListener?) : Player.Listener {

        var wasOnPreparedCalled = false

        override fun onMediaMetadataChanged(mediaMetadata: com.google.android.exoplayer2.MediaMetadata) {}

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

        override fun onTracksChanged(trackGroups: com.google.android.exoplayer2.source.TrackGroupArray?, trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray?) {}

        override fun onEvents(player: com.google.android.exoplayer2.Player, events: com.google.android.exoplayer2.Player.Events) {}

        override fun onPlayerErrorChanged(error: PlaybackException?) {}

        override fun onSeekProcessed() {}

        override fun onTracksInfoChanged(tracksInfo: com.google.android.exoplayer2.TracksInfo) {}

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
                // READY comes back after each buffering or seek; the flag limits onPrepared to
                // once per prepared item.
                Player.STATE_READY -> if (!wasOnPreparedCalled) {
                    wasOnPreparedCalled = true
                    listener.onPrepared()
                }
                Player.STATE_ENDED -> listener.onComplete()
                Player.STATE_BUFFERING, Player.STATE_IDLE -> {
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The listener gets the error's stack trace as text, or null if building it throws.
            listener?.onError(try { Log.getStackTraceString(error) } catch (t: Throwable) { null })
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            // Only seeks are reported; automatic transitions and other discontinuities are not.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                listener?.onSeeked()
            }
        }

    }

}
