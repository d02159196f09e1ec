/*
 * Connects the app's audio service to an Android MediaSessionCompat. Playback data pushed in
 * through updateState and setCurrentItem becomes session playback state, metadata, queue and
 * custom buttons. Transport and custom commands from controllers become calls on the nullable
 * AudioService callback. The last published PlaybackStateData is kept so the bookmark button can
 * redraw its icon without new data. onPlay and onPause read the session's own published state to
 * choose between resuming the last title and controlling the current one.
 */
package com.soldavo.android.audio

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.provider.CoverArtProvider
import com.soldavo.android.util.launchUICoroutine

import kotlinx.coroutines.delay
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Owns one MediaSessionCompat for its whole lifetime. Every command handler goes through
 * callback?., so commands that arrive while callback is null are dropped.
 */
@Suppress("unused")
class MediaSessionManagerImpl(
    var callback: AudioService?
) : MediaSessionManager {

    /**
     * The most recent data passed to updateState, replayed when only the bookmark icon must
     * change.
     */
    private var lastState = getDefaultPlaybackData()
    /**
     * While true, the audiobook buttons show the check icon in place of the add-bookmark icon. The
     * bookmark command sets it and clears it.
     */
    private var createBookmarkInProgress = false

    /**
     * Assigned once in init and never replaced.
     */
    override val mediaSession: MediaSessionCompat

    init {
        FrameworkServiceFactory.getInstance()
        mediaSession = MediaSessionCompat(
            App.getInstance(),
            "hoopla Playback"
        )
        // Commands from controllers arrive at InnerMediaSessionCallback, which forwards them to
        // callback.
        mediaSession.setCallback(InnerMediaSessionCallback())
        // The default data is published before the session is activated. It maps to STATE_NONE,
        // because stateNone is true.
        updateState(getDefaultPlaybackData())
        mediaSession.setRatingType(RatingCompat.RATING_NONE)
        mediaSession.isActive = true
        mediaSession.setMediaButtonReceiver(null)
    }

    /**
     * Replaces the session's entire extras bundle, so it also drops the car-mode flag set by
     * toggleCarMode, and toggleCarMode drops these sleep-timer values in turn.
     */
    override fun enableSleepTimer(seconds: Int, type: String, triggerTime: Long) {
        mediaSession.setExtras(Bundle().apply {
            putString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE", type)
            putInt("MEDIA_SESSION_EXTRA_SLEEP_TIMER_VALUE_SECONDS", seconds)
            putLong("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TRIGGER_TIME", triggerTime)
        })
    }

    /**
     * Publishes metadata for the playing item. The track number is one-based, so index 0 becomes
     * 1. The ?. on the cover URI keeps a missing URI null instead of turning it into the text
     * "null".
     */
    override fun setCurrentItem(item: PlaylistItem, index: Int, duration: Long) {
        mediaSession.setMetadata(MediaMetadataCompat.Builder()
            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, index + 1L)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.album)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.id.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                CoverArtProvider.getUri(item.coverArt, item.downloaded)?.toString())
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            .putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, if (item.downloaded) {
                1L
            } else {
                0L
            })
            .putString("MEDIA_SESSION_EXTRA_AUDIO_TYPE", item.audioType.name)
            .build())
    }

    /**
     * Turns one PlaybackStateData into everything the session publishes: the playback state with
     * its actions and extras, the custom buttons, the repeat and shuffle modes and, for music
     * only, the queue. It also stores the data in lastState, which the bookmark handler replays.
     */
    override fun updateState(playbackStateData: PlaybackStateData) {
        lastState = playbackStateData

        // Order matters: stateNone wins over playing, and playing wins over asyncWorkInProgress.
        // For example, playing=true with asyncWorkInProgress=true publishes STATE_PLAYING.
        // STATE_CONNECTING appears only when the item is not playing and work is pending.
        var state = when {
            playbackStateData.stateNone -> PlaybackStateCompat.STATE_NONE
            playbackStateData.playing -> PlaybackStateCompat.STATE_PLAYING
            playbackStateData.asyncWorkInProgress -> PlaybackStateCompat.STATE_CONNECTING
            else -> PlaybackStateCompat.STATE_PAUSED
        }

        // Audiobooks get nine transport flags. Music gets those same nine plus repeat, shuffle,
        // skip next, skip previous and skip-to-queue-item, so only music advertises those
        // controls.
        var availableActions: Long = if (playbackStateData.audioType === AudioType.AUDIOBOOK) {
            PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_FAST_FORWARD or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_REWIND or
                    PlaybackStateCompat.ACTION_SEEK_TO
        } else {
            PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_FAST_FORWARD or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_REWIND or
                    PlaybackStateCompat.ACTION_SEEK_TO or
                    PlaybackStateCompat.ACTION_SET_REPEAT_MODE or
                    PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
        }

        // Tags the state with the content type, following the same audiobook/music split as the
        // actions above.
        val extras = Bundle()
        if (playbackStateData.audioType === AudioType.AUDIOBOOK) {
            extras.putString("MEDIA_SESSION_EXTRA_AUDIO_TYPE", "MEDIA_SESSION_AUDIO_TYPE_AUDIOBOOK")
        } else {
            extras.putString("MEDIA_SESSION_EXTRA_AUDIO_TYPE", "MEDIA_SESSION_AUDIO_TYPE_MUSIC")
        }

        val shuffleMode: ShuffleMode = playbackStateData.shuffleMode
        val repeatMode: RepeatMode = playbackStateData.repeatMode

        // Audiobooks get four buttons in a fixed order. Music gets one repeat button and one
        // shuffle button, each naming the current mode.
        val customActions: List<PlaybackStateCompat.CustomAction> = if (playbackStateData.audioType === AudioType.AUDIOBOOK) {
            val bookmarkIcon = if (createBookmarkInProgress) {
                R.drawable.ic_check
            } else {
                R.drawable.ic_ab_add_bookmark
            }

            // The third entry uses an empty drawable, and its action string matches no branch in
            // onCustomAction, so pressing it does nothing.
            val actions = listOf(
                PlaybackStateCompat.CustomAction.Builder(
                    "MEDIA_SESSION_COMMAND_REWIND_15", "MEDIA_SESSION_COMMAND_REWIND_15",
                    R.drawable.ic_aa_rewind_15
                ).build(),
                PlaybackStateCompat.CustomAction.Builder(
                    "MEDIA_SESSION_COMMAND_FORWARD_15", "MEDIA_SESSION_COMMAND_FORWARD_15",
                    R.drawable.ic_aa_forward_15
                ).build(),
                PlaybackStateCompat.CustomAction.Builder(
                    "placeholder", "placeholder", R.drawable.empty
                ).build(),
                PlaybackStateCompat.CustomAction.Builder(
                    "MEDIA_SESSION_COMMAND_ADD_BOOKMARK", "MEDIA_SESSION_COMMAND_ADD_BOOKMARK",
                    bookmarkIcon
                ).build()
            )

            actions
        } else {
            val actions: MutableList<PlaybackStateCompat.CustomAction> = mutableListOf()
            // Each button names the current mode, and onCustomAction moves to the next one.
            // Repeated taps cycle OFF to ALL to ONE and back to OFF.
            when (repeatMode) {
                RepeatMode.OFF -> {
                    actions.add(PlaybackStateCompat.CustomAction.Builder(
                        "MEDIA_SESSION_COMMAND_REPEAT_OFF", "MEDIA_SESSION_COMMAND_REPEAT_OFF",
                        R.drawable.ic_aa_repeat_off
                    ).build())
                }
                RepeatMode.ONE -> {
                    actions.add(PlaybackStateCompat.CustomAction.Builder(
                        "MEDIA_SESSION_COMMAND_REPEAT_ONE", "MEDIA_SESSION_COMMAND_REPEAT_ONE",
                        R.drawable.ic_aa_repeat_one_on
                    ).build())
                }
                RepeatMode.ALL -> {
                    actions.add(PlaybackStateCompat.CustomAction.Builder(
                        "MEDIA_SESSION_COMMAND_REPEAT_ALL", "MEDIA_SESSION_COMMAND_REPEAT_ALL",
                        R.drawable.ic_aa_repeat_on
                    ).build())
                }
            }
            // Both album shuffle modes share one button. Tapping it turns shuffle off, and tapping
            // the off button selects ALBUM, so ALL_ALBUMS cannot be reached from these buttons.
            when (shuffleMode) {
                ShuffleMode.OFF -> {
                    actions.add(PlaybackStateCompat.CustomAction.Builder(
                        "MEDIA_SESSION_COMMAND_SHUFFLE_OFF", "MEDIA_SESSION_COMMAND_SHUFFLE_OFF",
                        R.drawable.ic_aa_shuffle_off
                    ).build())
                }
                ShuffleMode.ALBUM, ShuffleMode.ALL_ALBUMS -> {
                    actions.add(PlaybackStateCompat.CustomAction.Builder(
                        "MEDIA_SESSION_COMMAND_SHUFFLE_ALBUM", "MEDIA_SESSION_COMMAND_SHUFFLE_ALBUM",
                        R.drawable.ic_aa_shuffle_on
                    ).build())
                }
            }
            actions
        }

        // Audiobooks publish a null queue. Music builds one queue item per playlist entry.
        val queueItemList: MutableList<MediaSessionCompat.QueueItem>?
        if (playbackStateData.audioType === AudioType.AUDIOBOOK) {
            queueItemList = null
        } else {
            queueItemList = mutableListOf()

            playbackStateData.playlist.forEachIndexed { index, item ->
                val itemExtras = Bundle()
                itemExtras.putInt("MEDIA_SESSION_EXTRA_DURATION", item.duration.toInt())
                itemExtras.putBoolean("MEDIA_SESSION_EXTRA_IS_DOWNLOADED", item.downloaded)
                itemExtras.putLong("MEDIA_SESSION_EXTRA_CONTENT_ID", item.id.toLong())
                itemExtras.putLong("MEDIA_SESSION_EXTRA_KIND_ID", item.kindId.toLong())
                itemExtras.putLong(MediaDescriptionCompat.EXTRA_DOWNLOAD_STATUS, if (item.downloaded) {
                    MediaDescriptionCompat.STATUS_DOWNLOADED.toLong()
                } else {
                    MediaDescriptionCompat.STATUS_NOT_DOWNLOADED.toLong()
                })

                val description = MediaDescriptionCompat.Builder()
                    .setTitle(item.title)
                    .setSubtitle(item.album)
                    .setDescription(item.artist)
                    .setIconUri(CoverArtProvider.getUri(item.coverArt, item.downloaded))
                    .setExtras(itemExtras)
                    .build()

                // The queue id is the playlist index, not the content id, which is why
                // onSkipToQueueItem passes the id straight to selectPlaylistItem. A three-item
                // playlist yields ids 0, 1 and 2.
                queueItemList.add(MediaSessionCompat.QueueItem(description, index.toLong()))
            }
        }

        mediaSession.setPlaybackState(PlaybackStateCompat.Builder().apply {
            // Position, speed and update time are passed as given. With the default data the
            // position is -1 and the speed is 1.
            setState(state, playbackStateData.position, playbackStateData.speed, playbackStateData.updateTime)
            setActions(availableActions)
            setExtras(extras)
            customActions.forEach { addCustomAction(it) }
        }.build())

        mediaSession.setRepeatMode(repeatMode.toMediaSessionInt())
        mediaSession.setShuffleMode(shuffleMode.toMediaSessionInt())
        // Passing null here clears any queue left over from earlier music playback.
        mediaSession.setQueue(queueItemList)
    }

    /**
     * Receives transport and custom commands from controllers and maps them to AudioService calls.
     */
    private inner class InnerMediaSessionCallback : MediaSessionCompat.Callback() {

        override fun onCustomAction(action: String?, extras: Bundle?) {
            // Null or empty actions return at once. Strings that match no branch below also fall
            // through with no effect.
            if (action.isNullOrEmpty()) {
                return
            }

            when (action) {
                "MEDIA_SESSION_COMMAND_ADD_BOOKMARK" -> {
                    // The steps are: set the flag and republish so the button shows the check, ask
                    // the service to add the bookmark, then after one second clear the flag and
                    // republish. Because lastState is read at each republish, any state pushed in
                    // the meantime is kept.
                    createBookmarkInProgress = true
                    updateState(lastState)
                    callback?.addBookmark()
                    // Show the confirmation icon briefly, then restore the bookmark action
                    launchUICoroutine {
                        delay(1000)
                        createBookmarkInProgress = false
                        updateState(lastState)
                    }
                }
                "MEDIA_SESSION_COMMAND_CAR_MODE" -> {
                    toggleCarMode(extras)
                }
                "MEDIA_SESSION_COMMAND_REPEAT_ALL" -> {
                    // Each repeat command carries the mode currently shown, so each one picks the
                    // next mode: ALL goes to ONE, ONE to OFF, and OFF to ALL.
                    callback?.setRepeatMode(RepeatMode.ONE)
                }
                "MEDIA_SESSION_COMMAND_REPEAT_ONE" -> {
                    callback?.setRepeatMode(RepeatMode.OFF)
                }
                "MEDIA_SESSION_COMMAND_REPEAT_OFF" -> {
                    callback?.setRepeatMode(RepeatMode.ALL)
                }
                "MEDIA_SESSION_COMMAND_SHUFFLE_ALBUM" -> {
                    callback?.setShuffleMode(ShuffleMode.OFF)
                }
                "MEDIA_SESSION_COMMAND_SHUFFLE_OFF" -> {
                    callback?.setShuffleMode(ShuffleMode.ALBUM)
                }
                "MEDIA_SESSION_COMMAND_REWIND_15" -> {
                    // The 30-second and five-minute variants are never advertised by updateState,
                    // but they are still handled if a controller sends them.
                    callback?.rewind15Seconds()
                }
                "MEDIA_SESSION_COMMAND_REWIND_30" -> {
                    callback?.rewind30Seconds()
                }
                "MEDIA_SESSION_COMMAND_REWIND_5M" -> {
                    callback?.rewind5Minutes()
                }
                "MEDIA_SESSION_COMMAND_FORWARD_15" -> {
                    callback?.fastForward15Seconds()
                }
                "MEDIA_SESSION_COMMAND_FORWARD_30" -> {
                    callback?.fastForward30Seconds()
                }
                "MEDIA_SESSION_COMMAND_FORWARD_5M" -> {
                    callback?.fastForward5Minutes()
                }
                "MEDIA_SESSION_COMMAND_ENABLE_BASIC_SLEEP_TIMER" -> {
                    validateAndProcessBasicSleepTimerEvent(extras)
                }
                "MEDIA_SESSION_COMMAND_ENABLE_END_OF_CHAPTER_SLEEP_TIMER" -> {
                    validateAndProcessEndOfChapterSleepTimerEvent(extras)
                }
                "MEDIA_SESSION_COMMAND_DISABLE_SLEEP_TIMER" -> {
                    callback?.disableSleepTimer()
                }
                "MEDIA_SESSION_COMMAND_PLAYBACK_SPEED" -> {
                    validateAndProcessPlaybackSpeedEvent(extras)
                }
            }

        }

        /**
         * updateState publishes STATE_NONE for stateNone data, including the default data set at
         * construction. From that state, play asks the service to load the last played title and
         * start it; from any other state it calls play.
         */
        override fun onPlay() {
            if (mediaSession.controller.playbackState.state == PlaybackStateCompat.STATE_NONE) {
                callback?.resumeLastPlayed(ResumeAction.INITIALIZE_AND_PLAY)
            } else {
                callback?.play()
            }
        }

        /**
         * Same test as onPlay: from STATE_NONE the last played title is loaded but left paused.
         */
        override fun onPause() {
            if (mediaSession.controller.playbackState.state == PlaybackStateCompat.STATE_NONE) {
                callback?.resumeLastPlayed(ResumeAction.INITIALIZE_AND_PAUSE)
            } else {
                callback?.pause(true)
            }
        }

        override fun onStop() {
            callback?.stopPlayback()
        }

        override fun onSeekTo(pos: Long) {
            callback?.seekTo(pos)
        }

        /**
         * id is the playlist index assigned as the queue id in updateState. Any exception from the
         * service is swallowed.
         */
        override fun onSkipToQueueItem(id: Long) {
            try {
                callback?.selectPlaylistItem(id.toInt())
            } catch (ignored: Throwable) {}
        }

        /**
         * The standard fast-forward and rewind commands jump 30 seconds, while the audiobook
         * custom buttons jump 15.
         */
        override fun onFastForward() {
            callback?.fastForward30Seconds()
        }

        override fun onRewind() {
            callback?.rewind30Seconds()
        }

        override fun onSkipToNext() {
            callback?.nextTrack()
        }

        override fun onSkipToPrevious() {
            callback?.previousTrack()
        }

        /**
         * The track index defaults to 0 when extras are missing or lack the key. A null mediaId is
         * ignored.
         */
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            var index = 0

            if (extras != null) {
                index = extras.getInt("MEDIA_SESSION_EXTRA_TRACK_INDEX", 0)
            }

            if (mediaId != null) {
                callback?.playTitleWithIdAndPlaylistIndex(mediaId, index)
            }
        }

        /**
         * A null query becomes an empty string, and any exception from the service is swallowed.
         */
        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            try {
                callback?.playTitleFromSearchQuery(query ?: "")
            } catch (ignored: Throwable) {}
        }

        /**
         * REPEAT_MODE_ALL and REPEAT_MODE_ONE map directly. Every other value, including
         * REPEAT_MODE_NONE and REPEAT_MODE_GROUP, becomes OFF.
         */
        override fun onSetRepeatMode(repeatMode: Int) {
            callback?.setRepeatMode(when (repeatMode) {
                PlaybackStateCompat.REPEAT_MODE_ALL -> {
                    RepeatMode.ALL
                }
                PlaybackStateCompat.REPEAT_MODE_ONE -> {
                    RepeatMode.ONE
                }
                else -> {
                    RepeatMode.OFF
                }
            })
        }

        /**
         * The mapping is crossed relative to the names: SHUFFLE_MODE_GROUP selects ALL_ALBUMS and
         * SHUFFLE_MODE_ALL selects ALBUM. SHUFFLE_MODE_NONE and any other value turn shuffle off.
         */
        override fun onSetShuffleMode(shuffleMode: Int) {
            callback?.setShuffleMode(when (shuffleMode) {
                PlaybackStateCompat.SHUFFLE_MODE_GROUP -> {
                    ShuffleMode.ALL_ALBUMS
                }
                PlaybackStateCompat.SHUFFLE_MODE_ALL -> {
                    ShuffleMode.ALBUM
                }
                else -> {
                    ShuffleMode.OFF
                }
            })
        }

        /**
         * Car mode is on only when the extras hold the flag as true; otherwise the session extras
         * are replaced by an empty bundle. Either branch overwrites all session extras, including
         * the sleep-timer values written by enableSleepTimer.
         */
        private fun toggleCarMode(extras: Bundle?) {
            if (extras != null && extras.getBoolean("MEDIA_SESSION_EXTRA_CAR_MODE_ENABLED")) {
                mediaSession.setExtras(Bundle().apply {
                    putBoolean("MEDIA_SESSION_EXTRA_CAR_MODE_ENABLED", true)
                })
            } else {
                mediaSession.setExtras(Bundle())
            }
        }

        /**
         * Null extras are ignored. A missing type becomes an empty string and a missing duration
         * becomes 0, because Bundle.getInt defaults to 0. Exceptions from the service are
         * swallowed.
         */
        private fun validateAndProcessBasicSleepTimerEvent(extras: Bundle?) {
            if (extras == null) {
                return
            }

            try {
                callback?.enableBasicSleepTimer(
                    extras.getString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE", ""),
                    extras.getInt("MEDIA_SESSION_EXTRA_SLEEP_TIMER_VALUE_SECONDS")
                )
            } catch (ignored: Throwable) {}
        }

        /**
         * Same pattern as the basic timer, with chapter start and end seconds that are both 0 when
         * absent.
         */
        private fun validateAndProcessEndOfChapterSleepTimerEvent(extras: Bundle?) {
            if (extras == null) {
                return
            }

            try {
                callback?.enableEndOfChapterSleepTimer(
                    extras.getString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE", ""),
                    extras.getInt("MEDIA_SESSION_EXTRA_SLEEP_TIMER_CHAPTER_START_SECONDS"),
                    extras.getInt("MEDIA_SESSION_EXTRA_SLEEP_TIMER_CHAPTER_END_SECONDS")
                )
            } catch (ignored: Throwable) {}
        }

        /**
         * A missing speed reads as 0f, because Bundle.getFloat defaults to 0. Exceptions from the
         * service are swallowed.
         */
        private fun validateAndProcessPlaybackSpeedEvent(extras: Bundle?) {
            if (extras == null) {
                return
            }

            try {
                callback?.setPlaybackSpeed(
                    extras.getFloat("MEDIA_SESSION_EXTRA_PLAYBACK_SPEED")
                )
            } catch (ignored: Throwable) {}
        }
    }

    /**
     * Describes a session that has not started playback: stateNone maps to STATE_NONE, MUSIC
     * selects the full action set, and the empty playlist yields an empty queue. It supplies both
     * the initial lastState and the first state published in init.
     */
    companion object {
        @JvmStatic
        fun getDefaultPlaybackData() = PlaybackStateData(
            stateNone = true,
            playing = false,
            asyncWorkInProgress = false,
            speed = 1F,
            position = -1L,
            audioType = AudioType.MUSIC,
            repeatMode = RepeatMode.OFF,
            shuffleMode = ShuffleMode.OFF,
            playlist = listOf()
        )
    }

}
