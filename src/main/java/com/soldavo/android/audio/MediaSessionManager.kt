/*
 * State flows out through the interface and commands flow back in: an implementer owns
 * mediaSession and pushes the playback state, the current item with its index and duration, and
 * the sleep-timer settings into it, while commands that arrive on the session are passed to a
 * Callback.
 */
package com.soldavo.android.audio

import android.support.v4.media.session.MediaSessionCompat

import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode

/**
 * The audio service's side of its media session: publishes the playback state, the current item
 * and the sleep timer, and routes session commands back through Callback.
 */
interface MediaSessionManager {
    val mediaSession: MediaSessionCompat

    fun updateState(playbackStateData: PlaybackStateData)

    fun setCurrentItem(item: PlaylistItem, index: Int, duration: Long)

    fun enableSleepTimer(seconds: Int, type: String, triggerTime: Long)

    /**
     * Every Callback method returns nothing, so the outcome of a command reaches the session only
     * through later calls such as updateState.
     */
    interface Callback {
        fun addBookmark()

        fun disableSleepTimer()

        fun enableBasicSleepTimer(type: String, time: Int)

        fun enableEndOfChapterSleepTimer(type: String, chapterStartSeconds: Int, chapterEndSeconds: Int)

        fun fastForward15Seconds()

        fun fastForward30Seconds()

        fun fastForward5Minutes()

        fun nextTrack()

        fun pause(saveState: Boolean)

        fun play()

        fun playTitleFromSearchQuery(query: String)

        fun playTitleWithIdAndPlaylistIndex(titleId: String, playlistIndex: Int)

        fun previousTrack()

        fun resumeLastPlayed(action: ResumeAction)

        fun rewind15Seconds()

        fun rewind30Seconds()

        fun rewind5Minutes()

        // seekTo takes an absolute position, while the methods above move by fixed steps of 15
        // seconds, 30 seconds or 5 minutes in either direction.
        fun seekTo(wherePositionMillis: Long)

        fun selectPlaylistItem(index: Int)

        fun setPlaybackSpeed(playbackSpeed: Float)

        fun setRepeatMode(repeatMode: RepeatMode)

        fun setShuffleMode(shuffleMode: ShuffleMode)

        fun stopPlayback()
    }
}
