/*
 * Runs audio playback as a media browser service, covering both music and audiobooks. A title id
 * comes from resumeLastPlayed, playTitleWithIdAndPlaylistIndex or startPlaylist. preparePlaylist
 * fetches the content and builds a playlist, and onPlaylistGenerated starts a PlaybackSession. Its
 * callback then calls playItemAtIndex, which builds an ExoMediaPlayer, and onPrepared either plays
 * or stays paused according to resumeAction. Shared mutable state (playlist, currentPlaylistItem,
 * initialized, audioType, repeat, shuffle and speed) is read by the notification, widget, media
 * session and last-played persistence helpers. terminate pauses and stops the service, and
 * onDestroy calls resetToInitializedState and releases the locks, receivers and session.
 */
package com.soldavo.android.audio

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.util.LongSparseArray
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.bugsnag.android.Bugsnag
import com.google.android.exoplayer2.PlaybackParameters
import com.google.gson.Gson
import com.soldavo.android.R
import com.soldavo.android.analytics.MediaAnalyticAttributes
import com.soldavo.android.audio.exoplayer.ExoMediaPlayer
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.network.NetworkInfo
import com.soldavo.android.network.NetworkManager
import com.soldavo.android.notification.AudioPlayerNotificationFactory
import com.soldavo.android.playback.PlaybackSession
import com.soldavo.android.playback.PlaybackSessionImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.appwidget.AppWidgetUpdater
import com.soldavo.android.ui.util.ServiceCompat.ForegroundServiceType
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.PlatformUtil
import com.soldavo.android.util.PlaybackUtil
import com.soldavo.android.util.PlaybackErrorUtil
import com.soldavo.android.util.calculateSuggestionTriggerTime
import com.soldavo.android.util.fetchAndCachePlayableContent
import com.soldavo.android.util.isAccessibilityModeEnabled
import com.soldavo.android.util.isBackgroundRestrictionEnabled
import com.soldavo.android.util.launchOnDispatcher
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.webservices.manager.WebService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.soldavo.android.util.JsonUtil
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Besides serving browser clients, the service is the callback target for the session manager's
 * transport controls, the player's state events, the audio-focus handler and network changes, and
 * each of those routes into the methods below.
 */
class AudioService :
    MediaBrowserServiceCompat(),
    MediaSessionManager.Callback,
    MediaPlayer.PlayerStateListener,
    AudioFocusChangeHandler.OnAudioFocusChangedListener,
    NetworkManager.Callback {

    /**
     * The action strings are the ones the notification-controls receiver filter accepts in
     * onCreate, plus result broadcasts the service sends itself; the extras are the keys the
     * handlers read from those intents.
     */
    companion object {
        const val ACTION_ADD_BOOKMARK = "AudioService:ACTION_ADD_BOOKMARK"
        const val ACTION_BOOKMARK_ADDED = "AudioService:ACTION_BOOKMARK_ADDED"
        const val ACTION_FAST_FORWARD = "AudioService:ACTION_FAST_FORWARD"
        const val ACTION_MARKETING_ANALYTICS = "AudioService:ACTION_MARKETING_ANALYTICS"
        const val ACTION_NEXT_TRACK = "AudioService:ACTION_NEXT_TRACK"
        const val ACTION_PLAYBACK_FAILURE = "AudioService:ACTION_PLAYBACK_FAILURE"
        const val ACTION_PLAYBACK_STARTED = "AudioService:ACTION_PLAYBACK_STARTED"
        const val ACTION_POST_PLAY_SUGGESTION = "AudioService:ACTION_POST_PLAY_SUGGESTION"
        const val ACTION_PREVIOUS_TRACK = "AudioService:ACTION_PREVIOUS_TRACK"
        const val ACTION_REPEAT_MODE = "AudioService:ACTION_REPEAT_MODE"
        const val ACTION_REPORT_STATE_FOR_WIDGETS = "AudioService:ACTION_REPORT_STATE_FOR_WIDGETS"
        const val ACTION_REWIND = "AudioService:ACTION_REWIND"
        const val ACTION_SHUFFLE_MODE = "AudioService:ACTION_SHUFFLE_MODE"
        const val ACTION_TERMINATE = "AudioService:ACTION_TERMINATE"
        const val ACTION_TITLE_DELETED = "AudioService:ACTION_TITLE_DELETED"
        const val ACTION_TITLE_RETURNED = "AudioService:ACTION_TITLE_RETURNED"
        const val ACTION_TOGGLE_PLAY = "AudioService:ACTION_TOGGLE_PLAY"

        const val EXTRA_AUDIOBOOK_BOOKMARK = "AudioService:EXTRA_AUDIOBOOK_BOOKMARK"
        const val EXTRA_AUDIO_TYPE = "AudioService:EXTRA_AUDIO_TYPE"
        const val EXTRA_CONTENT_ID = "AudioService:EXTRA_CONTENT_ID"
        const val EXTRA_ERROR_MESSAGE = "AudioService:EXTRA_ERROR_MESSAGE"
        const val EXTRA_KIND_NAME = "AudioService:EXTRA_KIND_NAME"
        const val EXTRA_REPEAT_MODE = "AudioService:EXTRA_REPEAT_MODE"
        const val EXTRA_SHUFFLE_MODE = "AudioService:EXTRA_SHUFFLE_MODE"
    }

    /**
     * Assigned in onCreate; requestUpdateMediaItems touches it so that a call made before onCreate
     * throws instead of notifying clients.
     */
    private lateinit var mediaBrowserManager: MediaBrowserManager
    private val context = Framework.applicationContext
    /**
     * Posted 5 s after a notification is shown directly under background restriction, and removed
     * in resetToInitializedState.
     */
    private val backgroundRestrictionCheck = AudioServiceBackgroundRestrictionCheckRunnable(this)
    private val audioFocusController = AudioFocusController(AudioFocusChangeHandler(this))
    /**
     * Posted with a delay from calculateSuggestionTriggerTime by
     * scheduleAudiobookPostPlaySuggestion; clearCallbacks removes it on pause and reset.
     */
    private val fetchAudiobookPostPlaySuggestionRunnable = AudioServiceFetchAudiobookPostPlaySuggestionRunnable(this)
    /**
     * Registered when playback starts or a paused item becomes ready, and unregistered in pause
     * and onDestroy, so it only listens while the service is active.
     */
    val becomingNoisyBroadcastReceiver = AudioServiceBecomingNoisyBroadcastReceiver(this)
    private val notificationControlsReceiver = AudioServiceNotificationControlsReceiver(this)
    val networkManager = Framework.instance.networkManager
    private val sdCardBroadcastReceiver = AudioServiceSDCardBroadcastReceiver(this)
    /**
     * Bound to the main looper, so every runnable posted here runs on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Assigned in onPlaylistGenerated. Until then updateNotification's runCatching swallows the
     * uninitialized access and no notification is built.
     */
    private lateinit var notificationFactory: AudioPlayerNotificationFactory

    /**
     * The timer is given this service so it can act on playback. enableBasicSleepTimer,
     * enableEndOfChapterSleepTimer, pause and seekTo reconfigure or cancel its job.
     */
    val sleepTimer = AudioServiceSleepTimer(this)
    /**
     * Acquired once in onCreate and released only in onDestroy.
     */
    private lateinit var wifiLock: WifiManager.WifiLock
    /**
     * Created in onCreate but acquired only when a notification is produced while playing; pause
     * and resetToInitializedState release it.
     */
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * Handed to playbackSession.start; its onSessionAcquired continues the startup chain into
     * playItemAtIndex.
     */
    val playbackSessionCallback = InnerPlaybackSessionCallback()

    lateinit var playbackSession: PlaybackSession
    lateinit var mediaPlayer: ExoMediaPlayer
    /**
     * Replaced by onPlaylistGenerated. It selects the notification factory, the widget set,
     * ducking versus pausing on focus sharing, and the audiobook-only position restore.
     */
    var audioType = AudioType.MUSIC
    // MediaSessionManager provides an interface to communicate with the current MediaSession
    lateinit var mediaSessionManager: MediaSessionManager
    /**
     * Index into playlist. Values outside playlist.indices are corrected to 0 by
     * onPlaylistGenerated and onShuffledPlaylistGenerated, and playItemAtIndex ignores them.
     */
    var currentPlaylistItem = 0

    /**
     * Set true only once playback starts or a paused item is ready, and cleared by
     * resetToInitializedState. Position reads, the failure broadcast in terminate, network-loss
     * handling and onSessionAcquired all branch on it.
     */
    var initialized: Boolean = false
    /**
     * Lets onStartCommand skip the placeholder notification once the service is already in the
     * foreground.
     */
    private var serviceForegrounded: Boolean = false

    /**
     * resetToInitializedState empties it, so code that indexes it after a reset hits an
     * out-of-range index unless a runCatching or try wraps the access.
     */
    var playlist: List<PlaylistItem> = emptyList()

    /**
     * A separate copy that resetToInitializedState does not clear, so saveLastPlayed can still
     * resolve the current item after the live playlist was emptied.
     */
    private var lastKnownPlaylist: List<PlaylistItem> = playlist

    // configurations that can be set by users
    var repeatMode = RepeatMode.OFF
        /**
         * Writable inside the module only; resumeLastPlayed restores it from the saved settings,
         * and resetToInitializedState sets it back to OFF.
         */
        internal set
    var shuffleMode = ShuffleMode.OFF
        internal set
    /**
     * Starts at 1.0f and is overwritten from the stored preference in onCreate and from the saved
     * settings in resumeLastPlayed.
     */
    var playbackSpeed = 1.0f
        internal set

    /**
     * Records whether focus loss interrupted active playback, so focus gain or the end of sharing
     * resumes only in that case; pause clears it.
     */
    var playingBeforeAudioFocusLoss = false

    /**
     * Taken from the playback session when it is acquired and applied in onPrepared for audiobooks
     * only.
     */
    private var restorePositionMillis = 0L

    /**
     * While true, scheduleAudiobookPostPlaySuggestion returns early; resetToInitializedState sets
     * it back to false for the next title.
     */
    var suggestionAlreadyFetched = false

    /**
     * Read in onPrepared and preparePlaylist to choose between starting playback and staying
     * paused. onPrepared resets it to INITIALIZE_AND_PLAY so only one preparation uses a paused
     * resume.
     */
    private var resumeAction: ResumeAction = ResumeAction.INITIALIZE_AND_PLAY

    private lateinit var notificationManager: NotificationManager

    /**
     * The session manager is created before sessionToken and the browser manager, because both
     * read its media session. Receivers and the network callback are registered last, since their
     * handlers use the session.
     */
    override fun onCreate() {
        super.onCreate()

        try {
            // If the preference can't be read, the speed stays at the 1.0f default.
            playbackSpeed = Framework.instance.userPreferencesDataStore.audiobookPlaybackSpeed
        } catch (t: Throwable) {
        }

        notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Create a MediaSessionManager to handle the current audio session and associated external requests and events
        val sessionManager = MediaSessionManagerImpl(this@AudioService)
        mediaSessionManager = sessionManager

        // MediaBrowserServiceCompat needs the token set before clients connect, so it is assigned
        // during onCreate.
        sessionToken = sessionManager.mediaSession.sessionToken

        mediaBrowserManager = MediaBrowserManagerImpl(mediaSessionManager.mediaSession, this)

        // wifi lock, acquired for the lifetime of the service
        try {
            wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "audioapp:audioplaybackwifilock")
            wifiLock.acquire()
        } catch (t: Throwable) {
        }

        // wake lock
        try {
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "audioapp:audioplaybackwakelock"
                )
            // Without reference counting, a single release frees the lock however many times
            // acquire ran, which lets pause and reset release it without tracking counts.
            wakeLock.setReferenceCounted(false)
        } catch (t: Throwable) {
        }

        // register broadcast receiver to handle internal control events originating from the services notifications
        val notificationControlsReceiverIF = IntentFilter().apply {
            addAction(ACTION_TOGGLE_PLAY)
            addAction(ACTION_PREVIOUS_TRACK)
            addAction(ACTION_NEXT_TRACK)
            addAction(ACTION_REWIND)
            addAction(ACTION_TERMINATE)
            addAction(ACTION_TITLE_DELETED)
            addAction(ACTION_TITLE_RETURNED)
            addAction(ACTION_REPORT_STATE_FOR_WIDGETS)
            addAction(ACTION_FAST_FORWARD)
            addAction(ACTION_SHUFFLE_MODE)
            addAction(ACTION_REPEAT_MODE)
            addAction(ACTION_ADD_BOOKMARK)
        }

        // Not exported, so only broadcasts sent from inside this app reach the control receiver.
        ContextCompat.registerReceiver(
            this,
            notificationControlsReceiver,
            notificationControlsReceiverIF,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val sdCardBroadcastReceiverIF = IntentFilter().apply {
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            // Mount and unmount broadcasts carry a file: URI, and a filter without a data scheme
            // would not match intents that have data.
            addDataScheme("file")
        }

        // Exported because the system sends the media mount broadcasts.
        ContextCompat.registerReceiver(
            this,
            sdCardBroadcastReceiver,
            sdCardBroadcastReceiverIF,
            ContextCompat.RECEIVER_EXPORTED
        )

        // register network manager so that we're informed of any changes in network availability
        networkManager.register(this)
    }

    /**
     * Callers the validator rejects get a root whose id the browser manager can tell apart. When a
     * caller sets EXTRA_RECENT, it gets the recent root; otherwise it gets the normal root, with
     * the caller's extras echoed back.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, extras: Bundle?): BrowserRoot {
        if (!mediaBrowserManager.validator.isKnownCaller(clientUid, clientPackageName)) {
            // Client isn't allowed to access data.
            return BrowserRoot("media_browser_invalid_id", null)
        }

        return if (extras != null && extras.getBoolean(BrowserRoot.EXTRA_RECENT)) {
            BrowserRoot("media_browser_recent_root_id", extras)
        } else {
            BrowserRoot("media_browser_root_id", extras)
        }
    }

    override fun onLoadChildren(
        parentId: String,
        result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // The browser manager fills result for the requested id, which is one of the root ids
        // above or a child id it produced.
        mediaBrowserManager.sendMediaItemsForParent(parentId, result)
    }

    fun requestUpdateMediaItems() {
        // fails fast when the media browser has not been set up yet
        mediaBrowserManager

        val idsOfInvalidatedEntries: List<String> = listOf(
            "media_browser_audiobook_root_id",
            "media_browser_music_root_id"
        )

        // Each call makes subscribed browser clients reload those two nodes through
        // onLoadChildren.
        idsOfInvalidatedEntries.forEach { notifyChildrenChanged(it) }
    }

    fun onMediaItemParentInvalid(parentId: String) {
        // no-op
    }

    /**
     * An Android service started with startForegroundService must call startForeground soon after,
     * so a silent placeholder is shown until the real notification replaces it under the same id.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // promote service to foreground immediately
        if (!serviceForegrounded) {
            val silentPlaceholderNotification: Notification = createPlaceholderNotification()
            internalStartForeground(silentPlaceholderNotification)
        }

        // Media button intents are dispatched to the session's callbacks; MediaButtonReceiver
        // ignores intents without the media button action.
        MediaButtonReceiver.handleIntent(mediaSessionManager.mediaSession, intent)

        // A toggle that arrives before any player exists is a cold start, so the last played title
        // is restored and played.
        if (intent?.action == ACTION_TOGGLE_PLAY && !::mediaPlayer.isInitialized) {
            resumeLastPlayed(ResumeAction.INITIALIZE_AND_PLAY)
        }

        // START_NOT_STICKY causes the service to not be recreated if the process is terminated
        return START_NOT_STICKY
    }

    /**
     * Shares the playback channel and notification id with the real notification, so the later
     * notify or startForeground replaces it in place.
     */
    private fun createPlaceholderNotification(): Notification {
        return NotificationCompat.Builder(this@AudioService, "playback_controls_notification_channel")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentText(getString(R.string.starting_playback_message))
            .build()
    }

    /**
     * End of track is handled as a completion, which lets repeat ONE replay it in handleNextTrack.
     */
    override fun onComplete() {
        handleNextTrack(true)
    }

    /**
     * After a seek the sleep timer is told that playback resumed, and the session position is
     * refreshed.
     */
    override fun onSeeked() {
        mediaSessionManager.updateState(getCurrentPlaybackStateData())
        sleepTimer.onPlaybackResumed()
    }

    /**
     * Runs once the new ExoMediaPlayer has prepared the item. It applies the saved audiobook
     * position and speed, publishes the item, then plays or stays paused according to
     * resumeAction.
     */
    override fun onPrepared() {
        if (audioType == AudioType.AUDIOBOOK) {
            val duration: Long = getDurationMs()
            // A saved position is used only within the item. With a duration of 3,600,000 ms,
            // 90,000 is applied, while -1 or 4,000,000 is skipped and playback starts at 0.
            if (0 <= restorePositionMillis && restorePositionMillis <= duration) {
                seekTo(restorePositionMillis)
                mediaSessionManager.updateState(getCurrentPlaybackStateData())
            }

            // Set playback speed
            try {
                // Pitch stays at 1f, so only the tempo changes with the speed.
                mediaPlayer.exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed, 1f)
            } catch (t: Throwable) {
            }
        }

        // Publish the current playlist item to the media session
        try {
            // Wrapped because an out-of-range index must not stop preparation from reaching the
            // play or pause decision.
            mediaSessionManager.setCurrentItem(
                playlist[currentPlaylistItem],
                currentPlaylistItem,
                getDurationMs()
            )
        } catch (t: Throwable) {
        }

        when (resumeAction) {
            ResumeAction.INITIALIZE_AND_PLAY -> {
                play()
                reportPlayEvent()
            }

            // Leaves playWhenReady untouched, so the item is loaded and shown in the session,
            // notification and widgets without sound.
            ResumeAction.INITIALIZE_AND_PAUSE -> {
                initialized = true

                try {
                    ContextCompat.registerReceiver(
                        this,
                        becomingNoisyBroadcastReceiver,
                        IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
                        ContextCompat.RECEIVER_EXPORTED
                    )
                } catch (t: Throwable) {
                }

                postHandlerCallbacks()

                updateNotification()

                sendWidgetUpdate()

                updateLastPlayedState(LastPlayedState.PAUSED)

                mediaSessionManager.updateState(getCurrentPlaybackStateData())
            }
        }

        // The default action
        resumeAction = ResumeAction.INITIALIZE_AND_PLAY

        // Every prepared item is persisted, so a later resumeLastPlayed returns to this title and
        // index.
        saveLastPlayed()
    }

    /**
     * Unlike getCurrentPlaybackPositionMs, this does not require initialized. The session callback
     * uses it, and -1 means there is no player yet or the read failed.
     */
    fun getImmediatePlayerPosition(): Long {
        if (!::mediaPlayer.isInitialized) {
            return -1
        }

        return try {
            mediaPlayer.exoPlayer.currentPosition
        } catch (t: Throwable) {
            -1
        }
    }

    /**
     * Used when storing the session position. Example: position 60,000 and duration 60,000 give
     * 500, so a finished title resumes just after its start rather than at its end.
     */
    fun getSaveSessionPositionMs(): Long {
        val current: Long = getCurrentPlaybackPositionMs()

        // a position at or past the known duration is saved as 500 ms
        return if (current >= getDurationMs()) {
            500
        } else {
            current
        }
    }

    internal fun getCurrentPlaybackStateData(
        timestamp: Long? = null,
        isLoading: Boolean = false
    ): PlaybackStateData {
        // The second flag is always false here. timestamp lets a caller publish a chosen position
        // instead of the player's live one.
        return PlaybackStateData(
            isPlaying(),
            false,
            isLoading,
            timestamp ?: getCurrentPlaybackPositionMs(),
            speed = playbackSpeed,
            audioType = audioType,
            repeatMode = repeatMode,
            shuffleMode = shuffleMode,
            playlist = playlist
        )
    }

    /**
     * Returns number of milliseconds into the media at which ExoPlayer is currently playing.
     *
     * @return Number of milliseconds into the media at which ExoPlayer is currently playing,
     * or -1 when the service isn't initialized or the position can't be read.
     */
    fun getCurrentPlaybackPositionMs(): Long {
        return runCatching {
            if (initialized) {
                mediaPlayer.exoPlayer.currentPosition
            } else {
                -1L
            }
        }.getOrDefault(-1L)
    }

    /**
     * Returns the duration reported by ExoPlayer for the current item.
     *
     * @return The duration of the current item, or 0 if it can't be read.
     */
    fun getDurationMs(): Long {
        // Unlike the position getter, this ignores initialized and reads the player whenever it
        // exists.
        return runCatching { mediaPlayer.exoPlayer.duration }.getOrDefault(0L)
    }

    /**
     * With repeat OFF the next track is attempted as a completion. With repeat ONE or ALL the
     * service terminates rather than looping on the failure.
     */
    override fun onError(what: String?) {
        sendPlaybackError(what)

        if (repeatMode == RepeatMode.OFF) {
            handleNextTrack(true)
        } else {
            terminate(false)
        }
    }

    override fun onStartAudioFocusSharing() {
        // Music and accessibility mode keep playing at reduced volume; audiobooks pause and step
        // back.
        if (audioType == AudioType.MUSIC || isAccessibilityModeEnabled()) {
            // allow audio to continue, but reduce volume significantly (~ -20dB)
            try {
                mediaPlayer.exoPlayer.volume = 0.1f
            } catch (t: Throwable) {
            }
        } else {
            pauseRewindAndSavePlayingStateAsNeeded()
        }
    }

    override fun onStopAudioFocusSharing() {
        try {
            // Volume is restored only when it still holds the exact ducking value, so other volume
            // levels are left as they are.
            if (mediaPlayer.exoPlayer.volume == 0.1f) {
                mediaPlayer.exoPlayer.volume = 1f
            }
        } catch (t: Throwable) {
        }

        if (playingBeforeAudioFocusLoss) {
            play()
        }
    }

    override fun onAudioFocusGain() {
        if (playingBeforeAudioFocusLoss) {
            play()
        }
    }

    /**
     * A full loss pauses the same way as the non-ducking case of sharing, and records whether
     * playback was running.
     */
    override fun onAudioFocusLoss() {
        pauseRewindAndSavePlayingStateAsNeeded()
    }

    private fun pauseRewindAndSavePlayingStateAsNeeded() {
        if (isPlaying()) {
            // saveState false keeps the foreground state and doesn't persist PAUSED, since focus
            // may come back and resume playback.
            pause(false)
            playingBeforeAudioFocusLoss = true

            // audiobooks step back 3 seconds
            if (audioType == AudioType.AUDIOBOOK) {
                seekTo(getCurrentPlaybackPositionMs() - 3000)
            }
        } else {
            playingBeforeAudioFocusLoss = false
        }
    }

    /**
     * The three skip sizes share fastForward, which ignores a jump that would land at or past the
     * end.
     */
    override fun fastForward15Seconds() {
        return fastForward(15000)
    }

    override fun fastForward30Seconds() {
        return fastForward(30000)
    }

    override fun fastForward5Minutes() {
        return fastForward(300000)
    }

    /**
     * Example: position 50,000 and duration 60,000 plus 15,000 gives 65,000, which is outside
     * 0..<60,000, so nothing happens. A non-positive duration makes the range empty and every jump
     * is ignored.
     */
    private fun fastForward(timeMs: Long) {
        runCatching {
            val current = mediaPlayer.exoPlayer.currentPosition
            val new = (current + timeMs)
            if (new in 0..<mediaPlayer.exoPlayer.duration) {
                seekTo(new)
            }
        }
    }

    override fun rewind30Seconds() {
        return rewind(30000)
    }

    override fun rewind15Seconds() {
        return rewind(15000)
    }

    override fun rewind5Minutes() {
        return rewind(300000)
    }

    /**
     * time is in seconds. Example: 600 gives a 600,000 ms job, and the session receives the
     * wall-clock end time now plus 600,000.
     */
    override fun enableBasicSleepTimer(type: String, time: Int) {
        val delay = time * 1000L
        val endTime = System.currentTimeMillis() + delay

        sleepTimer.apply {
            enabled = true
            this.type = type
            endOfChapter = false
            chapterStartSeconds = 0
            chapterEndSeconds = 0
            scheduleJob(delay)
        }

        mediaSessionManager.enableSleepTimer(time, type, endTime)
    }

    /**
     * The chapter bounds are in seconds and replace any basic timer settings;
     * scheduleAsEndOfChapter on the timer does the scheduling.
     */
    override fun enableEndOfChapterSleepTimer(type: String, chapterStartSeconds: Int, chapterEndSeconds: Int) {
        sleepTimer.apply {
            enabled = true
            this.type = type
            endOfChapter = true
            this.chapterStartSeconds = chapterStartSeconds
            this.chapterEndSeconds = chapterEndSeconds
            scheduleAsEndOfChapter()
        }

        // do not update the session for this case,
        // we will use a tick controlled by the sleep timer
    }

    override fun disableSleepTimer() {
        sleepTimer.cancel()
        // Replacing the session extras with an empty Bundle removes whatever sleep-timer data
        // controllers were reading from them.
        mediaSessionManager.mediaSession.setExtras(Bundle())
    }

    /**
     * Clamped at the start. Example: position 10,000 minus 15,000 is negative, so the seek goes to
     * 0.
     */
    private fun rewind(timeMs: Long) {
        runCatching {
            val current = mediaPlayer.exoPlayer.currentPosition
            val new = current - timeMs
            seekTo(if (new < 0) 0 else new)
        }
    }

    /**
     * DETACH leaves the notification visible but dismissible after leaving the foreground; REMOVE
     * also takes it away.
     */
    private fun internalStopForeground(removeNotification: Boolean = false) {
        serviceForegrounded = false
        if (removeNotification) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(STOP_FOREGROUND_DETACH)
        }
    }

    /**
     * Receives every notification the factory builds. While playing, the service goes foreground,
     * or under background restriction posts directly and schedules a check; when paused, it only
     * posts so the user can dismiss it.
     */
    @SuppressLint("WakelockTimeout")
    fun onNotificationCreated(notification: Notification) {
        if (isPlaying()) {
            if (isBackgroundRestrictionEnabled()) {
                try {
                    // Post a scheduled runnable to check if we were throttled from starting a foreground service
                    handler.removeCallbacks(backgroundRestrictionCheck)
                    handler.postDelayed(
                        backgroundRestrictionCheck,
                        5000L
                    )
                } catch (t: Throwable) {
                }

                // Post the notification directly instead of promoting the service to foreground
                notificationManager.notify(R.id.audio_player_notification_id, notification)
            } else {
                internalStartForeground(notification)
            }

            try {
                if (!wakeLock.isHeld) {
                    // Acquired without a timeout, which is what the lint suppression covers; pause
                    // and reset are the release points.
                    wakeLock.acquire()
                }
            } catch (t: Throwable) {
            }
        } else {
            // Make the notification dismissable
            notificationManager.notify(R.id.audio_player_notification_id, notification)
        }
    }

    /**
     * Any failure while starting or promoting the service terminates playback instead of leaving
     * it running in the background.
     */
    private fun internalStartForeground(notification: Notification) {
        runCatching {
            // The service is started before it is promoted to the foreground
            val app = Framework.applicationContext
            ContextCompat.startForegroundService(
                app,
                Intent(app, AudioService::class.java)
            )

            val type = ForegroundServiceType.MEDIA_PLAYBACK
            // API 29 and later take an explicit foreground service type, here media playback.
            if (Build.VERSION.SDK_INT > 28) {
                ServiceCompat.startForeground(
                    this,
                    R.id.audio_player_notification_id,
                    notification,
                    type.toForegroundServiceTypeInt()
                )
            } else {
                startForeground(R.id.audio_player_notification_id, notification)
            }

            serviceForegrounded = true
        }.onFailure {
            terminate(false)
        }
    }

    override fun play() {
        // Playback never starts without audio focus; a refusal is reported for the current item
        // and the service stops.
        if (!audioFocusController.acquireFocus()) {
            sendPlaybackError("Failed to acquire audio focus")
            terminate(false)
            return
        }

        // Runs on the main thread, and initialized is set only after the terms check passes;
        // isTermsRequired terminates the service itself when a prompt is due.
        launchSuspendOnDispatcher(Dispatchers.Main) {
            // prevent controls from being handled after terms of use dialog has been displayed
            if (isTermsRequired()) {
                return@launchSuspendOnDispatcher Unit
            }

            initialized = true

            try {
                ContextCompat.registerReceiver(
                    this@AudioService,
                    becomingNoisyBroadcastReceiver,
                    IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
                    ContextCompat.RECEIVER_EXPORTED
                )
            } catch (t: Throwable) {
            }

            runCatching {
                // ExoPlayer starts producing sound once it is ready.
                mediaPlayer.exoPlayer.playWhenReady = true
            }

            mediaSessionManager.updateState(getCurrentPlaybackStateData())

            postHandlerCallbacks()

            updateNotification()

            sendWidgetUpdate()

            // Announces to listeners inside the app that playback began, after the session,
            // notification and widgets were updated.
            sendBroadcast(Intent(ACTION_PLAYBACK_STARTED))

            updateLastPlayedState(LastPlayedState.PLAYING)
        }
    }

    /**
     * An empty list, for example from expired content, reports failure and stops. Otherwise the
     * list and type are stored, a notification factory is picked for the type, and the playback
     * session for the current item is started.
     */
    fun onPlaylistGenerated(playlist: List<PlaylistItem>, audioType: AudioType) {
        if (playlist.isEmpty()) {
            sendBroadcast(Intent(ACTION_PLAYBACK_FAILURE))
            terminate(false)
            return
        }

        this.playlist = playlist
        // Copied so that later changes to the live list don't alter the fallback saveLastPlayed
        // uses.
        lastKnownPlaylist = playlist.toList()
        this.audioType = audioType

        notificationFactory = if (audioType == AudioType.MUSIC) {
            AudioPlayerNotificationFactory(
                AudioPlayerNotificationFactory.MusicFactory(mediaSessionManager.mediaSession.sessionToken),
                ::onNotificationCreated
            )
        } else {
            AudioPlayerNotificationFactory(
                AudioPlayerNotificationFactory.AudiobookFactory(mediaSessionManager.mediaSession.sessionToken),
                ::onNotificationCreated
            )
        }

        mediaSessionManager.updateState(getCurrentPlaybackStateData())

        // Example: an index of 7 with 3 items is reset to 0, so the session is opened for the
        // first item.
        if (!isValidTrackIndex(
                index = currentPlaylistItem
            )
        ) {
            currentPlaylistItem = 0
        }

        // And then playlistItem should be available now, let's create a PlaybackSession and proceed
        with(playlist[currentPlaylistItem]) {
            // The session is keyed to the current item's id and told whether it is downloaded and
            // whether it is an audiobook.
            playbackSession = PlaybackSessionImpl(
                id.toLong(),
                downloaded,
                audioType == AudioType.AUDIOBOOK,
                webService = get(WebService::class.java)
            )
        }

        // Startup continues asynchronously in InnerPlaybackSessionCallback.onSessionAcquired.
        playbackSession.start(playbackSessionCallback)
    }

    /**
     * The reset must come first, or the old player and session would still be live while the new
     * playlist is built.
     */
    override fun playTitleWithIdAndPlaylistIndex(titleId: String, playlistIndex: Int) {
        // set the current state to initialized, in case we were playing another resource
        resetToInitializedState()

        launchSuspendOnDispatcher {
            // The lambda supplies the title id and the starting index without reading saved
            // settings.
            preparePlaylist(fetchPlaylistInformation = { Pair(titleId.toLong(), playlistIndex) })
        }
    }

    /**
     * Returns false when the feature flag is off, when there is no network or on TV. Only a
     * required prompt returns true, and that case also terminates the service.
     */
    suspend fun isTermsRequired(): Boolean {
        // Check whether terms of use checks are enabled
        if (!Framework.instance.featureFlagService.isTermsPromptEnabled()) {
            return false
        }

        if (!Framework.instance.isNetworkAvailable()) {
            // Need to check the up-to-date status of the Terms of Use
            return false
        }

        if (PlatformUtil.isTVPlatform()) {
            return false
        }

        val isTermsPromptRequired = Framework.instance.termsRepository.isTermsOfUsePromptRequired()

        if (isTermsPromptRequired.isPromptRequired()) {
            terminate(false)

            return true
        }

        return false
    }

    fun onPlaylistUpdatedAfterSDCardEvent() {
        launchUICoroutine {
            updatePlaylistDownloadState()
            updateNotification()
            sendWidgetUpdate()
        }
    }

    /**
     * Updates each playlist item's downloaded flag and cover art in place. Both are cached per
     * title id, so repeated ids in one playlist cost one lookup each.
     */
    suspend fun updatePlaylistDownloadState() {
        val configuration: DeviceConfiguration =
            FrameworkServiceFactory.getInstance().getDeviceConfiguration()
        // cached per title id, so each title is looked up once
        val downloadedStates = LongSparseArray<Boolean>()
        val coverArts = LongSparseArray<String>()
        val framework = Framework.instance
        val downloadsDataStore = framework.downloadsDataStore
        val downloadManager = framework.downloadManager

        for (item: PlaylistItem in playlist) {
            // indexOfKey returns a negative value for an absent key, so this branch is the first
            // sighting of the id.
            if (downloadedStates.indexOfKey(item.id) <= -1) {
                item.downloaded = downloadManager.isTitleDownloaded(item.id)
                downloadedStates.put(item.id, item.downloaded)
            } else {
                item.downloaded = downloadedStates.get(item.id)
            }

            val coverArtIndex = coverArts.indexOfKey(item.id)
            try {
                if (coverArtIndex > -1) {
                    item.coverArt = coverArts.get(item.id)
                    continue
                }

                // Missing stored content throws here. The catch below then leaves this item's
                // cover art as it was and uncached, so a later item with the same id tries again.
                val content: PlayableContent = Framework.instance.playableContentDataStore.get(item.id)!!
                if (item.downloaded) {
                    // Downloaded titles use a local image named after the media key in the
                    // download folder; streamed titles use a cover-art URL chosen by kind.
                    item.coverArt = File(
                        downloadsDataStore.getDownloadMetaData(item.id).downloadBaseLocation,
                        content.mediaKey + ".jpeg"
                    ).absolutePath
                } else {
                    item.coverArt = if (KindName.AUDIOBOOK == content.kindName) {
                        configuration.getAudiobookCoverArt(content.artKey)
                    } else {
                        configuration.getMusicCoverArt(content.artKey)
                    }
                }
                coverArts.put(item.id, item.coverArt)
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Replaces the player for the chosen index. The old player's listener is detached and the
     * player is stopped and released first, so its late events can't reach this service. The new
     * player's onPrepared then continues playback.
     */
    fun playItemAtIndex(index: Int) {
        if (!isValidTrackIndex(index)) {
            return
        }

        currentPlaylistItem = index

        try {
            mediaPlayer.setPlayerStateListener(null)
        } catch (t: Throwable) {
        }

        // Prevent ghost event for last title
        try {
            mediaPlayer.exoPlayer.playWhenReady = false
        } catch (t: Throwable) {
        }

        try {
            mediaPlayer.exoPlayer.release()
        } catch (t: Throwable) {
        }

        try {
            val titleMetaData: PlaylistItem = playlist[currentPlaylistItem]

            // Analytics attributes come from the current playlist item; titleId and contentId both
            // take the item id.
            val attributes = MediaAnalyticAttributes()
            attributes.patronId = titleMetaData.patronId.toLong()
            attributes.titleId = titleMetaData.id.toLong()
            attributes.contentId = titleMetaData.id.toLong()
            attributes.kindId = titleMetaData.kindId.toLong()
            attributes.title = titleMetaData.album

            val player = ExoMediaPlayer(this, attributes)
            player.mediaAnalyticAttributes = attributes
            mediaPlayer = player

            player.setPlayerStateListener(this)

            mediaPlayer.prepareDashAudioItem(playlist[currentPlaylistItem])
        } catch (t: Throwable) {
            // Any failure to build or prepare the player goes through onError, which reports it
            // and then moves on or terminates depending on repeat mode.
            onError("Failed to prepare item at index $index")
        }
    }

    /**
     * Each step is wrapped separately because the player, session and receivers may not exist yet,
     * and one failure must not skip the others.
     */
    override fun pause(saveState: Boolean) {
        runCatching { mediaPlayer.exoPlayer.playWhenReady = false }
        runCatching { unregisterReceiver(becomingNoisyBroadcastReceiver) }
        runCatching { clearCallbacks(handler) }
        // Reports the stop position and duration to the playback session before the state is
        // published.
        runCatching { playbackSession.stop(getCurrentPlaybackPositionMs(), getDurationMs()) }
        runCatching { wakeLock.release() }

        playingBeforeAudioFocusLoss = false

        mediaSessionManager.updateState(getCurrentPlaybackStateData())

        // An end-of-chapter timer's job is cancelled, because a paused position no longer matches
        // the scheduled chapter end.
        if (sleepTimer.enabled && sleepTimer.endOfChapter) {
            sleepTimer.cancelJob()
        }

        // Only user pauses detach the foreground state and persist PAUSED; focus-loss pauses and
        // terminate pass false.
        if (saveState) {
            // Detach, keep the notification in their notification center
            internalStopForeground()

            updateLastPlayedState(LastPlayedState.PAUSED)
        }

        updateNotification()

        sendWidgetUpdate()
    }

    private fun clearCallbacks(handler: Handler) {
        handler.removeCallbacks(fetchAudiobookPostPlaySuggestionRunnable)
    }

    /**
     * Reads playWhenReady, so a buffering player counts as playing, and a missing player counts as
     * not playing.
     */
    private fun isPlaying(): Boolean {
        return runCatching { mediaPlayer.exoPlayer.playWhenReady }.getOrDefault(false)
    }

    override fun stopPlayback() {
        terminate()
    }

    /**
     * Stops playback, resets the media session and stops the service.
     *
     * @param removeNotification When true, the notification is removed instead of detached.
     */
    fun terminate(removeNotification: Boolean = false) {
        if (!initialized) {
            // There was an error during startup of this service -- notify calling activity
            sendBroadcast(Intent(ACTION_PLAYBACK_FAILURE))
        }

        // Pausing with saveState false writes no PAUSED state; the foreground state is then ended
        // once below with the caller's removal choice.
        pause(saveState = false)

        mediaSessionManager.run {
            // Tells connected controllers the service is ending, then publishes the default empty
            // playback state.
            mediaSession.sendSessionEvent("MEDIA_SESSION_EVENT_TERMINATE", null)
            updateState(MediaSessionManagerImpl.getDefaultPlaybackData())
        }

        internalStopForeground(removeNotification)

        // stop service
        stopSelf()
    }

    fun updateNotification() {
        runCatching {
            // Builds asynchronously; the finished notification arrives in onNotificationCreated,
            // which decides how to post it.
            notificationFactory.createNotificationAsync(
                playlist[currentPlaylistItem],
                isPlaying(),
                repeatMode,
                shuffleMode
            )
        }
    }


    /**
     * Play events are reported only for music, once the first item starts from onPrepared.
     */
    private fun reportPlayEvent() {
        // only report for music
        if (audioType != AudioType.MUSIC) {
            return
        }

        runCatching {
            val item = playlist[currentPlaylistItem]
            PlaybackUtil.reportPlayEvent(item.circId, item.subId, item.id, item.downloaded, null)
        }
    }

    /**
     * The index is set before onPlaylistGenerated so that method checks and uses it instead of the
     * previous one.
     */
    fun startPlaylist(playlist: List<PlaylistItem>, index: Int, audioType: AudioType) {
        CoroutineScope(Dispatchers.Main).launch {
            currentPlaylistItem = index
            onPlaylistGenerated(playlist, audioType)
        }
    }

    /**
     * Runs on the caller's dispatcher. Missing content either terminates or reports not-found,
     * depending on resumeAction. Expired content gives an empty playlist, which
     * onPlaylistGenerated turns into a failure broadcast and termination.
     */
    suspend fun preparePlaylist(
        fetchPlaylistInformation: () -> Pair<Long, Int>
    ) {
        val playlistInformation: Pair<Long, Int> = fetchPlaylistInformation.invoke()
        val titleId: Long = playlistInformation.first
        val index: Int = playlistInformation.second

        // download playable content
        val fetchedPlayableContent: PlayableContent? = fetchAndCachePlayableContent(titleId)

        if (fetchedPlayableContent == null) {
            when (resumeAction) {
                // Playback that was meant to start removes its notification, while a paused resume
                // keeps the service and only tells controllers the content wasn't found.
                ResumeAction.INITIALIZE_AND_PLAY -> terminate(true)
                ResumeAction.INITIALIZE_AND_PAUSE -> mediaSessionManager.mediaSession
                    .sendSessionEvent("MEDIA_SESSION_EVENT_CONTENT_NOT_FOUND", null)
            }

            return
        }

        // set the current playlist item so we can resume from the correct position
        currentPlaylistItem = index

        val playList: List<PlaylistItem> = if (fetchedPlayableContent.isPastDue) {
            // This content has expired, it should not be added to the queue
            emptyList()
        } else {
            PlaylistFactory().newPlaylistForTitle(fetchedPlayableContent)
        }

        // Every kind other than music is treated as an audiobook.
        val audioType: AudioType = if (fetchedPlayableContent.kindName == KindName.MUSIC) {
            AudioType.MUSIC
        } else {
            AudioType.AUDIOBOOK
        }

        // The playlist is handed to the main thread because onPlaylistGenerated touches the
        // session and notification state.
        launchUICoroutine {
            onPlaylistGenerated(playList, audioType)
        }
    }

    fun postHandlerCallbacks() {
        runCatching { scheduleAudiobookPostPlaySuggestion() }
    }

    /**
     * With the terms feature on, the check runs in a coroutine because isTermsRequired suspends.
     * Otherwise the switch happens immediately on the calling thread.
     */
    override fun selectPlaylistItem(index: Int) {
        // check configuration to determine if terms prompt is enabled
        if (Framework.instance.featureFlagService.isTermsPromptEnabled()) {
            launchSuspendOnDispatcher {
                // prevent controls from being handled after terms of use dialog has been displayed
                if (isTermsRequired()) {
                    return@launchSuspendOnDispatcher Unit
                }

                playItemAtIndex(index)
            }
        } else {
            playItemAtIndex(index)
        }
    }

    override fun resumeLastPlayed(action: ResumeAction) {
        // The reset sets repeat and shuffle to OFF; the lambda below then restores the saved
        // values before the playlist is built.
        resetToInitializedState()

        resumeAction = action

        launchSuspendOnDispatcher {
            preparePlaylist {
                // With nothing saved, id -1 finds no content and preparePlaylist handles that.
                val settings = Framework.instance.lastPlayedAudioDataStore.getLastPlayedAudioInfo()
                    ?: return@preparePlaylist Pair(-1L, 0)

                shuffleMode = settings.shuffleMode
                repeatMode = settings.repeatMode
                playbackSpeed = settings.speed

                Pair(settings.contentId, settings.trackIndex)
            }
        }
    }

    fun updateLastPlayedState(state: LastPlayedState) {
        launchOnDispatcher {
            // Runs off the calling thread through launchOnDispatcher, so callers don't wait on the
            // data store.
            Framework.instance.lastPlayedAudioDataStore.updateLastPlayedState(state)
        }
    }

    /**
     * Every field defaults to the live value, so a setter can persist its new value while the
     * other fields stay current.
     */
    private fun saveLastPlayed(
        shuffleMode: ShuffleMode = this.shuffleMode,
        repeatMode: RepeatMode = this.repeatMode,
        playbackSpeed: Float = this.playbackSpeed,
        currentPlaylistItem: Int = this.currentPlaylistItem,
        playlist: List<PlaylistItem> = this.playlist
    ) {
        // fall back to the last known playlist when the given one can't supply the item
        val items: List<PlaylistItem> =
            if (playlist.isNotEmpty() && currentPlaylistItem < playlist.size && currentPlaylistItem >= 0) {
                playlist
            } else {
                lastKnownPlaylist
            }

        try {
            val item: PlaylistItem = items[currentPlaylistItem]
            val info = LastPlayedAudioInfo(
                item.id.toLong(),
                item.title,
                item.artist,
                currentPlaylistItem,
                playbackSpeed,
                item.audioType,
                shuffleMode,
                repeatMode
            )

            // The database write runs on a background dispatcher; serialization and SQL failures
            // are swallowed.
            launchOnDispatcher {
                val lastPlayedAudioDataStore = Framework.instance.lastPlayedAudioDataStore
                try {
                    val values = ContentValues()
                    val serializer = lastPlayedAudioDataStore.context as JsonUtil
                    var json = ""
                    try {
                        json = serializer.gson.toJson(info, LastPlayedAudioInfo::class.java)
                    } catch (t: Throwable) {
                    }
                    values.put("column_last_played_audio_info", json)

                    // a single row is kept: update it, or insert it if it doesn't exist yet
                    val database: SQLiteDatabase = lastPlayedAudioDataStore.writableDatabase
                    // A null where clause updates every row of the table. Only when the count
                    // isn't exactly one is a new row inserted.
                    if (database.update("last_played_audio", values, null, arrayOf<String>()) != 1) {
                        database.insert("last_played_audio", null, values)
                    }
                } catch (t: Throwable) {
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Bugsnag.getClient().notify(e, null)
        }
    }

    fun isValidTrackIndex(index: Int): Boolean {
        // True only for 0 through size - 1; any index is false for an empty playlist.
        return index in playlist.indices
    }

    /**
     * Reset the state of this service to the default state, such that another resource can be played.
     */
    fun resetToInitializedState() {
        // Prevent ghost event for last title
        try {
            mediaPlayer.setPlayerStateListener(null)
        } catch (t: Throwable) {
        }

        // Prevent ghost event for last title
        try {
            mediaPlayer.exoPlayer.playWhenReady = false
        } catch (t: Throwable) {
        }

        // Preserve playback position
        if (initialized) {
            try {
                // The save-session position is used, so a title that has played to its end is
                // stored at 500 ms.
                playbackSession.stop(getSaveSessionPositionMs(), getDurationMs())
            } catch (t: Throwable) {
            }
        }

        // ensure that all handler callbacks are cleared out
        runCatching { clearCallbacks(handler) }

        // ensure that the background restriction check is cleared out
        runCatching { handler.removeCallbacks(backgroundRestrictionCheck) }

        // Call release to ensure references are freed
        runCatching { mediaPlayer.exoPlayer.release() }

        // Reset the widgets
        if (initialized) {
            runCatching { sendWidgetTerminate() }
        }

        // Release the wake lock
        runCatching { wakeLock.release() }

        // Playback state goes back to defaults, but audioType, playbackSpeed, resumeAction and
        // lastKnownPlaylist are left as they were for the caller to reuse or replace.
        initialized = false
        serviceForegrounded = false
        currentPlaylistItem = 0
        playlist = emptyList()
        repeatMode = RepeatMode.OFF
        shuffleMode = ShuffleMode.OFF
        restorePositionMillis = 0L
        playingBeforeAudioFocusLoss = false
        suggestionAlreadyFetched = false
        sleepTimer.cancel()
    }

    /**
     * Any change in network availability can change which browser items are reachable, so both
     * roots are invalidated.
     */
    override fun onNetworkUpdate(info: NetworkInfo) {
        requestUpdateMediaItems()
    }

    /**
     * Downloaded items keep playing offline. A streamed audiobook, or music not in all-albums
     * shuffle, terminates. All-albums shuffle moves on as if the track completed. Any exception is
     * reported and also terminates.
     */
    override fun onNetworkDisconnected() {
        if (!initialized) {
            return
        }

        try {
            requestUpdateMediaItems()

            val item: PlaylistItem = playlist[currentPlaylistItem]

            // Only stop the MediaSession if the current title isn't downloaded
            if (!item.downloaded) {
                if (audioType == AudioType.AUDIOBOOK || shuffleMode != ShuffleMode.ALL_ALBUMS) {
                    terminate(false)
                } else {
                    handleNextTrack(true)
                }
            }
        } catch (t: Throwable) {
            sendPlaybackError(Log.getStackTraceString(t))

            terminate(false)
        }
    }

    override fun addBookmark() {
        // Position and duration are read on the calling thread before the coroutine starts; -1 and
        // 0 stand in when no player exists.
        val bookmarkTimeMs = runCatching { mediaPlayer.exoPlayer.currentPosition }.getOrDefault(-1L)
        val durationMs = runCatching { mediaPlayer.exoPlayer.duration }.getOrDefault(0L)

        launchSuspendOnDispatcher {
            // Saves the bookmark for the current item and broadcasts ACTION_BOOKMARK_ADDED with it.
            addBookmark(bookmarkTimeMs, durationMs)
        }
    }

    /**
     * After every seek the post-play suggestion is rescheduled from the new position, an
     * end-of-chapter sleep job is cancelled, and the session state is published.
     */
    override fun seekTo(wherePositionMillis: Long) {
        runCatching { mediaPlayer.exoPlayer.seekTo(wherePositionMillis) }
        scheduleAudiobookPostPlaySuggestion()
        if (sleepTimer.enabled && sleepTimer.endOfChapter) {
            sleepTimer.cancelJob()
        }

        // sync the actual playback state, the position will be updated automatically
        mediaSessionManager.updateState(getCurrentPlaybackStateData())
    }

    /**
     * Only audiobooks whose suggestion hasn't been fetched are scheduled. The previous runnable is
     * removed, so at most one is pending.
     */
    private fun scheduleAudiobookPostPlaySuggestion() {
        if (suggestionAlreadyFetched || audioType != AudioType.AUDIOBOOK) {
            return
        }

        try {
            val currentMs: Long = mediaPlayer.exoPlayer.currentPosition
            val durationMs: Long = mediaPlayer.exoPlayer.duration
            val delay: Long = calculateSuggestionTriggerTime(currentMs, durationMs, playbackSpeed)

            handler.removeCallbacks(fetchAudiobookPostPlaySuggestionRunnable)

            handler.postDelayed(fetchAudiobookPostPlaySuggestionRunnable, delay)
        } catch (t: Throwable) {
        }
    }

    /**
     * Runs inside runCatching, so a missing audio-type extra, whose cast fails, or a bad index
     * ends the handler silently. A return inside leaves the whole method.
     */
    private fun handleTitleReturned(intent: Intent) {
        runCatching {
            val contentId = intent.getLongExtra(EXTRA_CONTENT_ID, -1)
            val audioType = intent.getSerializableExtra(EXTRA_AUDIO_TYPE) as AudioType

            // Returns for a different audio type than the one playing are ignored.
            if (contentId == -1L || this@AudioService.audioType != audioType) {
                return
            }

            // Invalidate the MediaBrowser caches
            requestUpdateMediaItems()

            if (this@AudioService.audioType == AudioType.AUDIOBOOK && playlist[currentPlaylistItem].id == contentId) {
                // Audiobook was returned, immediately stop playback
                terminate(false)

                return
            }

            if (this@AudioService.audioType == AudioType.MUSIC && shuffleMode == ShuffleMode.ALL_ALBUMS) {
                // Repeat mode and the current item are captured before the reset clears them, then
                // restored so the rebuilt shuffle continues from the same item.
                val currentRepeatMode: RepeatMode = repeatMode

                val currentPlayingItem: PlaylistItem = playlist[currentPlaylistItem]

                // Reset the service and rebuild the shuffled playlist
                resetToInitializedState()

                this@AudioService.audioType = AudioType.MUSIC
                repeatMode = currentRepeatMode
                shuffleMode = ShuffleMode.ALL_ALBUMS

                createShuffledPlaylist(
                    currentPlayingItem = currentPlayingItem,
                    shuffleMode = shuffleMode
                )

                return
            }

            if (this@AudioService.audioType == AudioType.MUSIC && playlist[currentPlaylistItem].id == contentId) {
                // Play item was removed from the playlist, stop
                terminate(false)
            }
        }
    }

    /**
     * Runs on the main thread. All-albums shuffle rebuilds around the current item; audiobooks
     * stop only if the deleted title is the one playing; music checks whether the title is in the
     * list.
     */
    private fun handleTitleDeleted(intent: Intent) {
        launchUICoroutine {
            // Downloaded title deleted, invalidate the MediaBrowser cache
            requestUpdateMediaItems()

            val contentId: Long = intent.getLongExtra(EXTRA_CONTENT_ID, -1)

            if (contentId == -1L) {
                return@launchUICoroutine
            }

            if (shuffleMode == ShuffleMode.ALL_ALBUMS) {
                val currentRepeatMode: RepeatMode = repeatMode

                val currentPlayingItem: PlaylistItem = playlist[currentPlaylistItem]

                // Reset the service and rebuild the shuffled playlist
                resetToInitializedState()

                // Forced to MUSIC because the rebuilt shuffled list ends in
                // onShuffledPlaylistGenerated, which treats a new list as music.
                audioType = AudioType.MUSIC
                repeatMode = currentRepeatMode
                shuffleMode = ShuffleMode.ALL_ALBUMS

                createShuffledPlaylist(
                    currentPlayingItem = currentPlayingItem,
                    shuffleMode = shuffleMode
                )

                return@launchUICoroutine
            }

            if (audioType == AudioType.AUDIOBOOK) {
                if (playlist[currentPlaylistItem].id == contentId) {
                    // Now playing item was removed from the playlist
                    onError("Failed to load remote MediaItemInfo for audio resource with id [${contentId}]")

                    terminate(false)
                }

                return@launchUICoroutine
            }

            // Music only: the deleted id is searched across the whole playlist.
            var foundAsOneOfMany = false

            for (audioItem: PlaylistItem in playlist) {
                if (audioItem.id == contentId) {
                    foundAsOneOfMany = true
                    break
                }
            }

            if (foundAsOneOfMany) {
                if (playlist[currentPlaylistItem].id != contentId) {
                    // A deleted entry that isn't current moves playback to the next track as a
                    // non-completion; a deleted current entry goes through onError.
                    handleNextTrack(false, false)
                } else {
                    onError("Failed to load remote MediaItemInfo for audio resource with id [${contentId}]")
                }
            }
        }
    }

    private fun handleTerminateCommand() {
        // Ignored before playback is initialized. Otherwise NONE is recorded, so
        // resumeLastPlayed's saved state is marked as not resumable, and the service ends.
        if (!initialized) return

        updateLastPlayedState(LastPlayedState.NONE)

        terminate(false)
    }

    /**
     * The branches are tried in order and the first match wins. With repeat ONE, only a
     * completion replays the track; a manual next moves on. Example: 5 items, index 4, no shuffle,
     * repeat ALL, and the track completes. The second branch fails because 5 < 5 is false, so
     * playback restarts at index 0. A manual next on the last audiobook track instead jumps 30 s
     * ahead.
     */
    fun handleNextTrack(wasCompletion: Boolean, onSkip: Boolean = true) {
        launchUICoroutine {
            when {
                wasCompletion && repeatMode == RepeatMode.ONE -> seekTo(0)

                shuffleMode != ShuffleMode.ALL_ALBUMS && (currentPlaylistItem + 1) < playlist.size -> selectPlaylistItem(currentPlaylistItem + 1)

                !wasCompletion && audioType == AudioType.AUDIOBOOK -> seekTo(getCurrentPlaybackPositionMs() + 30000)

                // Reached only when the earlier branches miss; with an empty playlist there is
                // nothing to advance to.
                playlist.isEmpty() -> pause(true)

                // In all-albums shuffle a completed track triggers a new shuffled list built
                // around the item just played.
                wasCompletion && shuffleMode == ShuffleMode.ALL_ALBUMS -> createShuffledPlaylist(playlist[currentPlaylistItem], shuffleMode)

                repeatMode == RepeatMode.ALL -> selectPlaylistItem(0)

                else -> pause(true)
            }
        }
    }

    override fun nextTrack() {
        handleNextTrack(false)
    }

    /**
     * Example: 4 items, index 0 and repeat ALL select index 3. The same case with repeat OFF or
     * ONE pauses. Audiobooks and all-albums shuffle restart the current track instead.
     */
    override fun previousTrack() {
        launchUICoroutine {
            if (playlist.isEmpty()) {
                // No items in playlist, nothing to do
                pause(true)
            } else if (audioType == AudioType.AUDIOBOOK) {
                // Audiobooks rewind to the beginning of the track
                seekTo(0L)
            } else if (shuffleMode == ShuffleMode.ALL_ALBUMS) {
                // Go back to the beginning of the shuffled track
                seekTo(0L)
            } else if (0 <= (currentPlaylistItem - 1)) {
                selectPlaylistItem(currentPlaylistItem - 1)
            } else if (repeatMode == RepeatMode.ALL) {
                selectPlaylistItem(playlist.size - 1)
            } else {
                // Beginning of the playlist is reached and repeat mode is off/single, pause
                pause(true)
            }
        }
    }

    override fun setShuffleMode(shuffleMode: ShuffleMode) {
        this.shuffleMode = shuffleMode

        // Persisted before rebuilding, so the saved mode holds even if the rebuild fails.
        saveLastPlayed(shuffleMode = shuffleMode)

        mediaSessionManager.updateState(getCurrentPlaybackStateData())

        // The rebuild runs on an IO coroutine and later swaps the playlist through
        // onShuffledPlaylistGenerated; the notification below is refreshed before that swap.
        createShuffledPlaylist(
            currentPlayingItem = playlist[currentPlaylistItem],
            shuffleMode = shuffleMode
        )

        updateNotification()
    }

    fun createShuffledPlaylist(currentPlayingItem: PlaylistItem, shuffleMode: ShuffleMode) {
        // Fire-and-forget on IO; the suspend overload with named arguments does the building.
        CoroutineScope(Dispatchers.IO).launch {
            // Builds the list and hands it to onShuffledPlaylistGenerated on the main thread.
            createShuffledPlaylist(
                shuffleMode = shuffleMode,
                initialPlaylistItem = currentPlayingItem
            )
        }
    }

    /**
     * An empty result stops playback. While playing or paused, only the list and index are swapped
     * and the running player is kept. After a reset, the list starts from scratch as music through
     * onPlaylistGenerated.
     */
    fun onShuffledPlaylistGenerated(playlist: List<PlaylistItem>, index: Int) {
        if (playlist.isEmpty()) {
            sendBroadcast(Intent(ACTION_PLAYBACK_FAILURE))
            terminate(false)

            return
        }

        // Update the current playlistItem index
        currentPlaylistItem = if (index in playlist.indices) index else 0

        if (initialized) {
            this.playlist = playlist

            lastKnownPlaylist = playlist.toList()

            mediaSessionManager.updateState(getCurrentPlaybackStateData())

            // SessionManager stores the current title, refresh it here
            try {
                mediaSessionManager.setCurrentItem(playlist[currentPlaylistItem], currentPlaylistItem, getDurationMs())
            } catch (t: Throwable) {
            }

            return
        }

        onPlaylistGenerated(playlist, AudioType.MUSIC)
    }

    override fun setRepeatMode(repeatMode: RepeatMode) {
        this.repeatMode = repeatMode

        // Persisted so a later resumeLastPlayed restores the same repeat mode.
        saveLastPlayed(repeatMode = repeatMode)


        mediaSessionManager.run {
            updateState(getCurrentPlaybackStateData())
        }

        updateNotification()
    }

    /**
     * The speed is stored both in the last-played record and the user preference, applied to the
     * player with pitch 1f, and the suggestion is rescheduled because its trigger delay depends on
     * speed.
     */
    override fun setPlaybackSpeed(playbackSpeed: Float) {
        this.playbackSpeed = playbackSpeed

        saveLastPlayed(playbackSpeed = playbackSpeed)

        Framework.instance.userPreferencesDataStore.audiobookPlaybackSpeed = playbackSpeed

        // Sync playback position and playback speed
        try {
            mediaPlayer.exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed, 1f)
        } catch (t: Throwable) {
        }

        mediaSessionManager.run {
            updateState(getCurrentPlaybackStateData())
        }

        scheduleAudiobookPostPlaySuggestion()
    }

    fun sendPlaybackError(errorMessage: String?) {
        // A null or empty message is replaced with a generic one, so reports always carry text.
        val errorMessageToSet: String = if (errorMessage.isNullOrEmpty()) {
            "ExoPlayer experienced an unknown error"
        } else {
            errorMessage
        }

        // Reported for the current item on a background dispatcher; with an empty playlist the
        // lookup throws and nothing is reported.
        runCatching {
            val currentPlayingItem = playlist[currentPlaylistItem]

            launchSuspendOnDispatcher {
                PlaybackErrorUtil.reportPlaybackError(currentPlayingItem.id, currentPlayingItem.subId, currentPlayingItem.downloaded, errorMessageToSet)
            }
        }
    }

    /**
     * Only the widget family matching audioType is updated with the current item and play state.
     */
    fun sendWidgetUpdate() {
        runCatching {
            if (audioType == AudioType.AUDIOBOOK) {
                AppWidgetUpdater.updateAudiobookWidgets(
                    playlist[currentPlaylistItem],
                    isPlaying()
                )
            } else if (audioType == AudioType.MUSIC) {
                AppWidgetUpdater.updateMusicWidgets(
                    playlist[currentPlaylistItem],
                    isPlaying()
                )
            }
        }
    }

    /**
     * Both widget families are cleared with a null item and not-playing, whatever type was active.
     */
    private fun sendWidgetTerminate() {
        runCatching {
            AppWidgetUpdater.updateAudiobookWidgets(null, false)
            AppWidgetUpdater.updateMusicWidgets(null, false)
        }
    }

    /**
     * valueOf throws for an unknown name, which runCatching swallows; a missing extra does
     * nothing.
     */
    private fun handleShuffleMode(intent: Intent) {
        runCatching {
            intent.getStringExtra(EXTRA_SHUFFLE_MODE)?.let {
                setShuffleMode(
                    shuffleMode = ShuffleMode.valueOf(it)
                )
            }
        }
    }

    private fun handleRepeatMode(intent: Intent) {
        runCatching {
            intent.getStringExtra(EXTRA_REPEAT_MODE)?.let {
                setRepeatMode(
                    repeatMode = RepeatMode.valueOf(it)
                )
            }
        }
    }

    /**
     * Dispatches the actions registered in onCreate; any other action is ignored. Notification
     * fast forward and rewind use the 15-second steps.
     */
    fun handleNotificationControl(intent: Intent) {
        when (intent.action) {
            ACTION_TERMINATE -> handleTerminateCommand()

            ACTION_ADD_BOOKMARK -> addBookmark()

            ACTION_TITLE_DELETED -> handleTitleDeleted(intent)

            ACTION_TOGGLE_PLAY -> togglePlaybackState()

            ACTION_FAST_FORWARD -> fastForward15Seconds()

            ACTION_NEXT_TRACK -> nextTrack()

            ACTION_REPORT_STATE_FOR_WIDGETS -> sendWidgetUpdate()

            ACTION_SHUFFLE_MODE -> handleShuffleMode(intent)

            ACTION_REPEAT_MODE -> handleRepeatMode(intent)

            ACTION_REWIND -> rewind15Seconds()

            ACTION_PREVIOUS_TRACK -> previousTrack()

            ACTION_TITLE_RETURNED -> handleTitleReturned(intent)
        }
    }

    /**
     * A toggle pause saves state, so the service leaves the foreground and PAUSED is persisted.
     */
    private fun togglePlaybackState() {
        if (isPlaying()) {
            pause(saveState = true)
        } else {
            play()
        }
    }

    override fun playTitleFromSearchQuery(query: String) {
        mediaSessionManager.run {
            // Controllers see a loading state at once, before the search on the IO dispatcher
            // finishes.
            updateState(getCurrentPlaybackStateData(isLoading = true))
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Starts the first match; with none, only the session state is refreshed.
            PlayTitleFromSearchQuery(query, this@AudioService).invoke()
        }
    }

    /**
     * On API 30 and later the notification is cancelled. Earlier versions replace it with a
     * last-played notification built through the normal factory path.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (Build.VERSION.SDK_INT > 29) notificationManager.cancel(R.id.audio_player_notification_id)
        else {
            notificationFactory = AudioPlayerNotificationFactory(
                AudioPlayerNotificationFactory.LastPlayedNotificationFactory(audioType),
                ::onNotificationCreated
            )

            updateNotification()
        }

        // Runs before the releases below, so the player and session are stopped while the media
        // session still exists.
        resetToInitializedState()

        runCatching { wifiLock.release() }

        runCatching {
            // The cast reaches the implementation's callback field. It is cleared and the session
            // deactivated before release, so no control events arrive during teardown.
            with((mediaSessionManager as MediaSessionManagerImpl)) {
                val theMediaSession: MediaSessionCompat = mediaSession

                callback = null
                runCatching { theMediaSession.setActive(false) }
                runCatching { theMediaSession.setCallback(null) }
                theMediaSession.release()
            }
        }

        runCatching { unregisterReceiver(becomingNoisyBroadcastReceiver) }
        runCatching { unregisterReceiver(notificationControlsReceiver) }
        runCatching {
            networkManager.unregister(this)
        }
        runCatching { unregisterReceiver(sdCardBroadcastReceiver) }
        runCatching { audioFocusController.abandonFocus() }
    }

    /**
     * Drives startup after the playback session answers: acquisition prepares the item, and errors
     * tell the user and terminate.
     */
    inner class InnerPlaybackSessionCallback : PlaybackSession.Callback {
        /**
         * Only the first acquisition before initialization prepares playback; later acquisitions
         * while playing are ignored.
         */
        override fun onSessionAcquired(seekPositionMs: Long) {
            if (!initialized) {
                this@AudioService.restorePositionMillis = seekPositionMs

                launchUICoroutine {
                    // playback session has been acquired, prepare the MediaPlayer to start playback
                    // afterward, the onPrepared callback will start playback
                    playItemAtIndex(currentPlaylistItem)
                }
            }
        }

        /**
         * While playing, controllers get a multiple-device warning event with the reason. Before
         * playback starts, the app gets a failure broadcast with the message instead. Both cases
         * terminate.
         */
        override fun onSessionError(errorReason: String) {
            if (initialized) {
                val bundle = Bundle()
                bundle.putString("MEDIA_SESSION_EXTRA_MESSAGE", errorReason)
                mediaSessionManager.mediaSession.sendSessionEvent("MEDIA_SESSION_EVENT_MULTIPLE_DEVICE_WARNING", bundle)
            } else {
                sendBroadcast(Intent(ACTION_PLAYBACK_FAILURE).apply {
                    putExtra(EXTRA_ERROR_MESSAGE, errorReason)
                })
            }

            terminate(false)
        }

        /**
         * Only audiobooks report a position; others return -1. The read is moved to the main
         * thread, where the player is used everywhere else.
         */
        override suspend fun getCurrentPositionMillis(): Long {
            return when (audioType) {
                AudioType.AUDIOBOOK -> withContext(CoroutineScope(Dispatchers.Main).coroutineContext) {
                    getImmediatePlayerPosition()
                }
                else -> -1L
            }
        }

        /**
         * Mirrors the position callback: the audiobook duration is read on the main thread, and -1
         * is returned otherwise.
         */
        override suspend fun getDurationMillis(): Long {
            return when (audioType) {
                AudioType.AUDIOBOOK -> withContext(CoroutineScope(Dispatchers.Main).coroutineContext) {
                    getDurationMs()
                }
                else -> -1L
            }
        }
    }
}
