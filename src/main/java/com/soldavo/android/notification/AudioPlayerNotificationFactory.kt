/*
 * Builds the media-control notifications for audio playback and passes each finished Notification
 * to a callback. createNotificationAsync stores the current item and its play, repeat and shuffle
 * state, then starts an asynchronous cover-art load. When the load completes, it hands the stored
 * state plus the bitmap to the injected Factory. The three Factory implementations differ in their
 * buttons: music gets shuffle, previous, play/pause, next and repeat; audiobooks get rewind,
 * play/pause, fast-forward and bookmark; the last-played variant gets only play/pause and a cancel
 * button. Every button fires a PendingIntent whose action string starts with "AudioService:", and
 * dismissing the notification sends the terminate action.
 */
package com.soldavo.android.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudioService
import com.soldavo.android.audio.AudioType
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.util.intentForAudioPlayer
import java.io.File
import com.soldavo.android.service.Framework

/**
 * The factory decides which buttons the notification contains, and callback receives every
 * notification this instance produces that survives the request check.
 */
internal class AudioPlayerNotificationFactory(private val factory: Factory,
                                              private val callback: (Notification) -> Unit) {

    private val context = App.instance
    /**
     * Assigned before the first image load begins, so the load callback always finds it set;
     * reading it before any createNotificationAsync call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: PlaylistItem
    private var playing: Boolean = false
    private var repeatMode: RepeatMode = RepeatMode.OFF
    private var shuffleMode: ShuffleMode = ShuffleMode.OFF
    /**
     * Incremented once per call, and each load captures its own value: with loads tagged 1 and 2
     * in flight, only the load tagged 2 still matches requestId when it completes.
     */
    private var requestId: Int = 0

    fun createNotificationAsync(item: PlaylistItem, playing: Boolean, repeatMode: RepeatMode, shuffleMode: ShuffleMode) {
        this.item = item
        val request = ++requestId
        this.playing = playing
        this.repeatMode = repeatMode
        this.shuffleMode = shuffleMode

        // Downloaded items have a local path in coverArt, which is turned into a file URI string
        // for the loader; for example /data/art.jpg becomes file:/data/art.jpg. Other items pass
        // coverArt through unchanged.
        val location = if (item.downloaded) {
            File(item.coverArt).toURI().toString()
        } else {
            item.coverArt
        }

        // The notification is built from the latest stored state once the cover art is loaded
        Framework.imageLoader
                .with(context)
                .load(location)
                .error(R.drawable.icon_large)
                .into {
                    // This reads the fields, not the parameters. If a second call lands before
                    // this load completes, this result is dropped so that only the latest call's
                    // bitmap is paired with its item and flags.
                    if (request == requestId) {
                        // The stored fields equal this request's arguments, because any later call
                        // would have advanced requestId and failed the check above.
                        callback.invoke(factory.build(this.item, this.playing, it, this.repeatMode, this.shuffleMode))
                    }
                }
    }

    /**
     * Music layout with five actions, whose add order fixes the compact-view indices: 0 shuffle, 1
     * previous, 2 play/pause, 3 next, 4 repeat.
     */
    class MusicFactory(private val mediaSessionToken: MediaSessionCompat.Token) : Factory {
        private val context = App.instance

        override fun build(item: PlaylistItem,
                           playing: Boolean,
                           icon: Bitmap?,
                           repeatMode: RepeatMode,
                           shuffleMode: ShuffleMode): Notification {
            // Tapping the notification body reopens the music player; CLEAR_TOP closes activities
            // above an existing player instance instead of stacking another one.
            val pendingIntent: PendingIntent = intentForAudioPlayer(context, KindName.MUSIC)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .let {
                        PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    }

            // These broadcasts share request code 0 yet remain distinct PendingIntents, because
            // PendingIntent identity compares action strings, and these differ, but ignores
            // extras.
            val previousTrackAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_PREVIOUS_TRACK"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val nextTrackAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_NEXT_TRACK"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val togglePlayAction: PendingIntent = PendingIntent.getBroadcast(context, 2, Intent("AudioService:ACTION_TOGGLE_PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val terminateAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_TERMINATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // The shuffle button requests the next state: from OFF or ALL_ALBUMS it requests
            // ALBUM, and from ALBUM or any other mode it requests OFF.
            val shuffleModeToPerform = when (shuffleMode) {
                ShuffleMode.OFF, ShuffleMode.ALL_ALBUMS -> ShuffleMode.ALBUM
                else -> ShuffleMode.OFF
            }
            // Shuffle and repeat keep the same action on every rebuild, so FLAG_UPDATE_CURRENT is
            // what replaces the extra in the existing PendingIntent with the newly computed mode.
            val shuffleModeAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_SHUFFLE_MODE")
                    .putExtra("AudioService:EXTRA_SHUFFLE_MODE", shuffleModeToPerform.name),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // Cycles to the next repeat mode, falling back to OFF after the last one
            val repeatModeToPerform = RepeatMode.values().let {
                // Example: a mode with ordinal 0 yields values()[1]. The last constant has ordinal
                // size-1, so its index equals size, fails the range check and wraps to OFF.
                val index = repeatMode.ordinal + 1
                if (index in 0 until it.size) {
                    it[index]
                } else {
                    RepeatMode.OFF
                }
            }
            val repeatModeAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_REPEAT_MODE")
                    .putExtra("AudioService:EXTRA_REPEAT_MODE", repeatModeToPerform.name),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // The icon and its accessibility label both show what a tap will do: pause while
            // playing, play while paused.
            val playPauseIcon = if (playing) {
                R.drawable.ic_notification_pause
            } else {
                R.drawable.ic_notification_play
            }
            val playPauseDescription = if (playing) {
                context.getString(R.string.pause_content_description)
            } else {
                context.getString(R.string.play_content_description)
            }

            // Indices refer to the addAction order below; 1, 2, 3 show previous, play/pause and
            // next in both states.
            val compactView = if (playing) {
                intArrayOf(1, 2, 3)
            } else {
                intArrayOf(1, 2, 3)
            }

            // Either shuffle mode lights the icon; any other mode, including OFF, shows it off.
            val shuffleIcon = when (shuffleMode) {
                ShuffleMode.ALL_ALBUMS, ShuffleMode.ALBUM -> R.drawable.ic_aa_shuffle_on
                else -> R.drawable.ic_aa_shuffle_off
            }

            // ALL and ONE each get their own icon; every other repeat mode, including OFF, shows
            // the off icon.
            val repeatIcon = when (repeatMode) {
                RepeatMode.ALL -> R.drawable.ic_aa_repeat_on
                RepeatMode.ONE -> R.drawable.ic_aa_repeat_one_on
                else -> R.drawable.ic_aa_repeat_off
            }
            // On Android 8 and later, this channel id must already be registered or the
            // notification is not displayed.
            val builder = NotificationCompat.Builder(context, "playback_controls_notification_channel")
                    .apply {
                        setSmallIcon(R.drawable.ic_hoopla)
                        setContentTitle(item.title)
                        setContentText(item.artist)
                        setLargeIcon(icon)
                        // Ongoing only while playing: a paused notification can be swiped away,
                        // which fires the delete intent set below.
                        setOngoing(playing)
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                        // The media session token lets the system associate these controls with
                        // the playback session; the style's cancel button stays hidden.
                        setStyle(MediaStyle()
                                .setMediaSession(mediaSessionToken)
                                .setShowActionsInCompactView(*compactView)
                                .setShowCancelButton(false))
                        // The add order must match compactView; inserting or reordering actions
                        // changes which buttons appear when collapsed.
                        addAction(NotificationCompat.Action.Builder(
                                shuffleIcon,
                                context.getString(R.string.shuffle_mode),
                                shuffleModeAction)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                R.drawable.ic_notification_skip_previous,
                                context.getString(R.string.previous_track_label),
                                previousTrackAction)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                playPauseIcon,
                                playPauseDescription,
                                togglePlayAction)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                R.drawable.ic_notification_skip_next,
                                context.getString(R.string.next_track_label),
                                nextTrackAction)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                repeatIcon,
                                context.getString(R.string.repeat_mode),
                                repeatModeAction)
                                .build())
                        setContentIntent(pendingIntent)
                        // Dismissal sends ACTION_TERMINATE, the same broadcast used by all three
                        // factories.
                        setDeleteIntent(terminateAction)
                    }

            return builder.build()
        }
    }

    /**
     * Audiobook layout with actions 0 rewind, 1 play/pause, 2 fast-forward and 3 bookmark; the
     * repeat and shuffle arguments do not change the result.
     */
    class AudiobookFactory(private val mediaSessionToken: MediaSessionCompat.Token) : Factory {

        private val context = App.instance

        override fun build(item: PlaylistItem,
                           playing: Boolean,
                           icon: Bitmap?,
                           repeatMode: RepeatMode,
                           shuffleMode: ShuffleMode): Notification {
            val pendingIntent: PendingIntent = intentForAudioPlayer(context, KindName.AUDIOBOOK)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .let {
                        PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    }

            // Request codes 0, 2 and 1 differ here, but the distinct action strings already keep
            // each PendingIntent separate.
            val rewindAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_REWIND"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val fastForwardAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_FAST_FORWARD"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val togglePlayAction: PendingIntent = PendingIntent.getBroadcast(context, 2, Intent("AudioService:ACTION_TOGGLE_PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val bookmarkAction: PendingIntent = PendingIntent.getBroadcast(context, 1, Intent("AudioService:ACTION_ADD_BOOKMARK"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val terminateAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_TERMINATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val playPauseIcon = if (playing) {
                R.drawable.ic_notification_pause
            } else {
                R.drawable.ic_notification_play
            }
            val playPauseDescription = if (playing) {
                context.getString(R.string.pause_content_description)
            } else {
                context.getString(R.string.play_content_description)
            }

            // Both states show rewind, play/pause and fast-forward when collapsed; bookmark at
            // index 3 appears only in the expanded notification.
            val compactView = if (playing) {
                intArrayOf(0, 1, 2)
            } else {
                intArrayOf(0, 1, 2)
            }

            val builder = NotificationCompat.Builder(context, "playback_controls_notification_channel")
                    .apply {
                        setSmallIcon(R.drawable.ic_hoopla)
                        setContentTitle(item.title)
                        setContentText(item.artist)
                        setLargeIcon(icon)
                        setOngoing(playing)
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                        setStyle(MediaStyle()
                                .setMediaSession(mediaSessionToken)
                                .setShowActionsInCompactView(*compactView)
                                .setShowCancelButton(false))
                        // The icon and label describe a fifteen-second jump; the broadcast itself
                        // carries no amount.
                        addAction(NotificationCompat.Action.Builder(
                                R.drawable.ic_notification_rewind_15,
                                context.getString(R.string.rewind_fifteen_seconds_content_description),
                                rewindAction)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                playPauseIcon,
                                playPauseDescription,
                                togglePlayAction)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                R.drawable.ic_notification_fast_forward_15,
                                context.getString(R.string.fast_forward_fifteen_seconds_content_description),
                                fastForwardAction)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                R.drawable.ic_ab_add_bookmark,
                                context.getString(R.string.bookmarks),
                                bookmarkAction)
                                .build())
                        setContentIntent(pendingIntent)
                        setDeleteIntent(terminateAction)
                    }

            return builder.build()
        }
    }

    /**
     * Minimal notification for the last played item, for either music or audiobooks depending on
     * audioType; it has no media session token and no controls beyond play/pause.
     */
    class LastPlayedNotificationFactory(private val audioType: AudioType) : Factory {

        private val context = App.instance

        override fun build(item: PlaylistItem,
                           playing: Boolean,
                           icon: Bitmap?,
                           repeatMode: RepeatMode,
                           shuffleMode: ShuffleMode): Notification {
            // AUDIOBOOK opens the audiobook player; every other AudioType opens the music player.
            val pendingIntent: PendingIntent = intentForAudioPlayer(context, if (audioType == AudioType.AUDIOBOOK) KindName.AUDIOBOOK else KindName.MUSIC)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .let {
                        PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    }

            // Unlike the other factories, play/pause here is an explicit Intent to AudioService
            // delivered through getService, so a tap starts the service if it is not running
            // instead of going out as a broadcast.
            val togglePlayIntent = Intent(context, AudioService::class.java).apply { action = "AudioService:ACTION_TOGGLE_PLAY" }
            val togglePlayAction: PendingIntent = PendingIntent.getService(context, 2, togglePlayIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val terminateAction: PendingIntent = PendingIntent.getBroadcast(context, 0, Intent("AudioService:ACTION_TERMINATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val playPauseIcon = if (playing) {
                R.drawable.ic_notification_pause
            } else {
                R.drawable.ic_notification_play
            }
            val playPauseDescription = if (playing) {
                context.getString(R.string.pause_content_description)
            } else {
                context.getString(R.string.play_content_description)
            }

            val builder = NotificationCompat.Builder(context, "playback_controls_notification_channel")
                    .apply {
                        setSmallIcon(R.drawable.ic_hoopla)
                        setContentTitle(item.title)
                        setContentText(item.artist)
                        setLargeIcon(icon)
                        setOngoing(playing)
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                        // Without a session token, the style shows a cancel button that sends
                        // terminateAction, the same intent used on dismissal.
                        setStyle(MediaStyle()
                                .setShowActionsInCompactView(1)
                                .setShowCancelButton(true)
                                .setCancelButtonIntent(terminateAction))
                        // This first action has an empty drawable, no title and no intent, which
                        // puts play/pause at index 1, the only index shown in compact view.
                        addAction(NotificationCompat.Action.Builder(
                                R.drawable.empty,
                                null,
                                null)
                                .build())
                        addAction(NotificationCompat.Action.Builder(
                                playPauseIcon,
                                playPauseDescription,
                                togglePlayAction)
                                .build())
                        setContentIntent(pendingIntent)
                        setDeleteIntent(terminateAction)
                    }

            return builder.build()
        }
    }

    /**
     * The contract for building one Notification from an item, its play state, a cover bitmap that
     * may be null, and the repeat and shuffle modes; an implementation may ignore arguments it has
     * no buttons for.
     */
    interface Factory {
        fun build(item: PlaylistItem, playing: Boolean, icon: Bitmap?, repeatMode: RepeatMode, shuffleMode: ShuffleMode): Notification
    }
}
