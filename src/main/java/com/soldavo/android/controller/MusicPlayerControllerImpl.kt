/*
 * Connects a music-player screen to a media session over a media browser connection. It turns user
 * commands into transport controls and session callbacks into calls on the screen's callback.
 * onActive stores the callback and connects, onMediaBrowserConnected builds the
 * MediaControllerCompat and feeds its current state to the inner callback, and onInactive or a
 * terminating session tears the link down. Play, skip and track selection go through
 * checkForTerms, which may pause and hand the requested action to the screen instead of running
 * it; doPlaybackAction runs such an action later. The playlist, current index, current item and
 * timing are kept as mutable state, updated from metadata, queue and playback-state callbacks.
 */
package com.soldavo.android.controller

import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.DefaultMediaControllerCallback
import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.bean.AudioPlaybackData
import com.soldavo.android.bean.PlaybackData
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.util.formatTimeForAudioPlayer
import com.soldavo.android.util.isBackgroundRestrictionEnabled
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.feature.termsofuse.MusicPlaybackAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.audio.isPlaying
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Serves both as the screen's Controller and as the connection manager's callback; every
 * constructor parameter defaults to an app-wide instance, and dispatcher sets where the terms
 * check runs.
 */
class MusicPlayerControllerImpl(
    private val context: Context = App.getInstance(),
    private val connectionManager: MediaBrowserConnectionManager = MediaBrowserConnectionManager.instance,
    internal val userPreferences: UserPreferencesDataStore = Framework.instance.userPreferencesDataStore,
    private val featureFlagService: LaunchDarklyFeatureFlagService = Framework.instance.featureFlagService,
    internal val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : Controller<MusicPlayerController.Callback>, MediaBrowserConnectionManager.Callback {

    /**
     * Non-null only between a successful connection and cleanUp; every transport call uses a safe
     * call, so commands sent while disconnected do nothing.
     */
    internal var controller: MediaControllerCompat? = null
    internal var callback: MusicPlayerController.Callback? = null

    /**
     * Keeps the background-restriction check to the first onActive, even though each onActive
     * reconnects.
     */
    private var initialized = false
    /**
     * Set when the queue is first read from metadata and reset in cleanUp, so each new connection
     * loads the playlist once.
     */
    private var mediaControllerInitialized = false

    /**
     * Stays null until a queue is delivered; doSelectTrack dereferences it with !!, so selecting a
     * track earlier throws.
     */
    private var playlist: MutableList<AudioPlaybackData>? = null
    /**
     * Zero-based: taken from the metadata track number minus one, or from indexOf in
     * doSelectTrack, which gives -1 for a track not in the list.
     */
    private var currentPlaylistIndex = 0
    private var currentInfo: AudioPlaybackData = AudioPlaybackData()
    /**
     * Holds position and duration in seconds; onPlaying and onPaused replace it whole, while
     * onMetaData only copies in a new duration.
     */
    private var playbackData: PlaybackData = PlaybackData()

    private val mediaControllerCallback: InnerMediaControllerCallback = InnerMediaControllerCallback()

    override fun onMediaBrowserConnected() {
        connectionManager.callback = this

        controller = MediaControllerCompat(context, connectionManager.mediaSessionToken)

        controller?.registerCallback(mediaControllerCallback)

        // The !! cannot fail because controller was assigned just above. A session in STATE_NONE
        // is sent pause and its metadata is not passed on; in any other state, existing metadata
        // goes to the inner callback so the screen shows the current track at once.
        when (controller!!.playbackState.state) {
            PlaybackStateCompat.STATE_NONE -> controller?.transportControls?.pause()
            else -> {
                if (controller?.metadata != null) {
                    mediaControllerCallback.onMetadataChanged(controller?.metadata)
                }
            }
        }

        // Runs for every state, so the screen gets play/pause and timing as soon as the link is
        // up.
        mediaControllerCallback.onPlaybackStateChanged(controller?.playbackState)
    }

    override fun onMediaBrowserConnectionFailure() {
        // Stops transport, cleans up and sends the localized generic error text to the screen
        // through onPlaybackFinished.
        terminateAudioSession(context.resources.getString(R.string.generic_error))
    }

    override fun onActive(callback: MusicPlayerController.Callback) {
        this.callback = callback

        connectToAudioService()

        if (!initialized) {
            initialized = true

            if (isBackgroundRestrictionEnabled()) {
                callback.onBackgroundRestriction()
            }
        }
    }

    override fun onInactive() {
        // The callback is cleared before cleanUp, so nothing reaches the screen once it is
        // inactive.
        this.callback = null

        cleanUp()
    }

    fun seek(position: Int) {
        // The position is in seconds and the session expects milliseconds, so 90 becomes 90000.
        controller?.transportControls?.seekTo(
            (position * 1000).toLong()
        )
    }

    fun previousTrack() {
        checkForTerms(::doSkipToPrevious, MusicPlaybackAction.PreviousTrack)
    }

    fun nextTrack() {
        checkForTerms(::doSkipToNext, MusicPlaybackAction.NextTrack)
    }

    fun togglePlay(play: Boolean) {
        if (play) {
            checkForTerms(::doPlay, MusicPlaybackAction.Resume)
        } else {
            // Pausing skips the terms check; only resuming is gated.
            controller?.transportControls?.pause()
        }
    }

    fun getFormattedTimeAsString(time: Int): String {
        return formatTimeForAudioPlayer(time)
    }

    private fun connectToAudioService() {
        connectionManager.callback = this
        connectionManager.connect()
    }

    private fun cleanUp() {
        // Detaches from the connection manager before disconnecting, then unregisters from and
        // drops the controller.
        connectionManager.callback = null
        connectionManager.disconnect()

        controller?.unregisterCallback(mediaControllerCallback)
        controller = null
        mediaControllerInitialized = false
    }

    private fun getNonNullString(metadata: MediaMetadataCompat, key: String): String {
        return metadata.getString(key) ?: ""
    }

    private fun terminateAudioSession(errorMessage: String = "") {
        // Stop is sent before cleanUp because cleanUp nulls the controller; the callback is kept
        // so the screen still gets the message, which is empty when playback simply ended.
        controller?.transportControls?.stop()
        cleanUp()
        callback?.onPlaybackFinished(errorMessage)
    }

    private fun durationInSeconds(metadata: MediaMetadataCompat): Int {
        // Integer division truncates: 185999 ms gives 185 seconds.
        return (metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000L).toInt()
    }

    fun onPageLoad() {
        Framework.instance.businessAnalyticsService.onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.MUSIC_PLAYER))
    }

    fun selectTrack(track: AudioPlaybackData) {
        checkForTerms(::doSelectTrack, MusicPlaybackAction.PlayTrack(track))
    }

    fun setShuffleMode(shuffleMode: ShuffleMode) {
        controller?.transportControls?.setShuffleMode(shuffleMode.toMediaSessionInt())
    }

    fun setRepeatMode(repeatMode: RepeatMode) {
        controller?.transportControls?.setRepeatMode(repeatMode.toMediaSessionInt())
    }

    /**
     * Returns null with no controller; any mode other than ALL or ONE, group mode included, maps
     * to OFF.
     */
    fun getRepeatModeFromMediaSession(): RepeatMode?{
        return when(controller?.repeatMode){
            null -> null
            PlaybackStateCompat.REPEAT_MODE_ALL -> RepeatMode.ALL
            PlaybackStateCompat.REPEAT_MODE_ONE -> RepeatMode.ONE
            else -> RepeatMode.OFF
        }
    }

    /**
     * Group shuffle maps to ALL_ALBUMS and all-items shuffle to ALBUM, the same mapping that
     * onShuffleModeChanged uses.
     */
    fun getShuffleModeFromMediaSession(): ShuffleMode?{
        return when(controller?.shuffleMode){
            null -> null
            PlaybackStateCompat.SHUFFLE_MODE_GROUP -> ShuffleMode.ALL_ALBUMS
            PlaybackStateCompat.SHUFFLE_MODE_ALL -> ShuffleMode.ALBUM
            else -> ShuffleMode.OFF
        }
    }

    // When the terms prompt is enabled and the network is up, playback waits for the user to accept the terms.
    private fun checkForTerms(
        action: (action: MusicPlaybackAction) -> Unit,
        playbackAction: MusicPlaybackAction
    ) {
        // With the flag off, the action runs at once on the calling thread.
        if (!featureFlagService.isTermsPromptEnabled()) {
            action(playbackAction)
            return
        }

        launchSuspendOnDispatcher(dispatcher) {
            // When offline, the terms are not checked and the action runs on the dispatcher
            // thread.
            if(!Framework.instance.isNetworkAvailable()){
                action(playbackAction)
                return@launchSuspendOnDispatcher Unit
            }

            // Kids mode is read up front so it can be passed to the screen alongside the terms
            // content.
            val isKidsModeEnabled = userPreferences.internalGetBooleanValueForColumn("kids_mode")

            val status = termsOfUseRepository.isTermsOfUsePromptRequired()

            // The cast assumes that only a Success result requires the prompt.
            if (status.isPromptRequired()) {
                // Pausing and the screen call happen on the UI coroutine; the action is passed
                // along unrun, so the screen can hand it to doPlaybackAction after the terms are
                // handled.
                launchUICoroutine {
                    controller?.transportControls?.pause()
                    callback?.onTermsOfUseRequired(
                        isKidsModeEnabled,
                        (status as TermsStatusResult.Success).toWebContent(),
                        playbackAction
                    )
                }
            } else {
                // No prompt needed: the action runs here, on the dispatcher thread, not on the UI
                // thread.
                action(playbackAction)
            }
        }
    }


    private fun doSkipToPrevious(action: MusicPlaybackAction) {
        controller?.transportControls?.skipToPrevious()
    }

    private fun doSkipToNext(action: MusicPlaybackAction) {
        controller?.transportControls?.skipToNext()
    }

    /**
     * Runs an action with no terms check, mapping each action kind to the same method that
     * checkForTerms would have called.
     */
    fun doPlaybackAction(action: MusicPlaybackAction) {
        when (action) {
            MusicPlaybackAction.Resume -> doPlay(action)
            MusicPlaybackAction.NextTrack -> doSkipToNext(action)
            MusicPlaybackAction.PreviousTrack -> doSkipToPrevious(action)
            is MusicPlaybackAction.PlayTrack -> doSelectTrack(action)
        }
    }

    private fun doPlay(action: MusicPlaybackAction) {
        controller?.transportControls?.play()
    }

    private fun doSelectTrack(action: MusicPlaybackAction) {
        if (action !is MusicPlaybackAction.PlayTrack) {
            return
        }
        // The track id is the queueId set in onQueue; indexOf depends on AudioPlaybackData
        // equality with a playlist entry.
        controller?.transportControls?.skipToQueueItem(action.track.id)
        currentPlaylistIndex = playlist!!.indexOf(action.track)
    }

    private fun onPlaylistGenerated(playlist: ArrayList<AudioPlaybackData>) {
        // The screen is told before the field is replaced.
        callback?.onPlaylistUpdated(playlist)
        this.playlist = playlist
    }

    inner class InnerMediaControllerCallback : DefaultMediaControllerCallback() {
        override fun onMetaData(metadata: MediaMetadataCompat) {
            try {
                // Audiobook metadata hands off to the other player and skips the music update; a
                // failed read here is swallowed and processing goes on.
                if (metadata.getString("MEDIA_SESSION_EXTRA_AUDIO_TYPE") == "AUDIOBOOK") {
                    callback?.onSwitchToAudiobookPlayer()
                    return
                }
            } catch (ignore: Throwable) {
            }

            try {
                val duration =
                    (metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000L).toInt()
                playbackData = playbackData.copy(durationInSeconds = duration)
                val album = getNonNullString(metadata, MediaMetadataCompat.METADATA_KEY_ALBUM)
                val title = getNonNullString(metadata, MediaMetadataCompat.METADATA_KEY_TITLE)
                val artist = getNonNullString(metadata, MediaMetadataCompat.METADATA_KEY_ARTIST)
                val uri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                val downloadStatus = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS)
                // Only status 1 counts as downloaded.
                val downloaded = downloadStatus == 1L

                val data = AudioPlaybackData(
                    albumTitle = album, trackTitle = title, artist = artist, duration = duration,
                    coverArtUri = uri, isDownloaded = downloaded
                )

                // A missing track number reads as 0, giving index -1; track 3 gives index 2.
                currentPlaylistIndex =
                    (metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER).toInt()) - 1

                currentInfo = data

                callback?.onCurrentItemChanged(data, currentPlaylistIndex)

                // The queue is read here only for the first metadata that arrives with a non-null
                // queue after each connection.
                controller?.let { controller ->
                    controller.queue?.let { list ->
                        if (!mediaControllerInitialized) {
                            mediaControllerInitialized = true
                            onQueue(list)
                        }
                    }

                    callback?.onPlaybackStateChanged(
                        controller.playbackState?.isPlaying ?: false)

                    // Sends the last known position with the duration just taken from this
                    // metadata.
                    callback?.onPlaybackTimingUpdated(playbackData.positionInSeconds, playbackData.durationInSeconds)

                }
            } catch (ignore: Throwable) {
            }
        }

        override fun onPlaybackEnded() {
            terminateAudioSession()
        }

        override fun onPaused(state: PlaybackStateCompat) {
            // Position in milliseconds is truncated to seconds, so 42500 becomes 42; duration is 0
            // when the controller has no metadata.
            playbackData = PlaybackData(
                state.playbackSpeed, state.position.div(1000).toInt(),
                controller?.metadata?.let { durationInSeconds(it) } ?: 0, state.lastPositionUpdateTime
            )
            callback?.onPlaybackStateChanged(false)
        }

        override fun onQueue(queue: MutableList<MediaSessionCompat.QueueItem>) {
            launchUICoroutine {
                // The list is built on IO and delivered on the UI coroutine. Each item carries its
                // duration in seconds in its extras, and the track's title over its album, as the
                // session's queue puts them.
                val job = CoroutineScope(Dispatchers.IO).async {
                    // extras!! throws for a queue item without extras, and the exception surfaces
                    // at await in the UI coroutine.
                    return@async ArrayList<AudioPlaybackData>().apply {
                        queue.forEach {
                            add(
                                AudioPlaybackData(
                                    duration = it.description.extras!!.getInt("MEDIA_SESSION_EXTRA_DURATION"),
                                    trackTitle = it.description.title.toString(),
                                    id = it.queueId,
                                    albumTitle = it.description.subtitle.toString()
                                )
                            )
                        }
                    }
                }
                // Waits on the UI coroutine, so the playlist update and the screen call run there.
                onPlaylistGenerated(job.await())
            }
        }

        override fun onPlaying(state: PlaybackStateCompat) {
            // Same timing conversion as onPaused, but the screen is told playback is active.
            playbackData = PlaybackData(
                state.playbackSpeed,
                state.position.div(1000).toInt(),
                controller?.metadata?.let { durationInSeconds(it) } ?: 0, state.lastPositionUpdateTime
            )
            callback?.onPlaybackStateChanged(true)
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            // A null or unknown event is ignored; the terminate event reports an empty finish
            // message without stopping or cleaning up, unlike terminateAudioSession.
            event?.let {
                when (it) {
                    "MEDIA_SESSION_EVENT_CONTENT_NOT_FOUND" ->
                        callback?.onContentNotFound()
                    "MEDIA_SESSION_EVENT_TERMINATE" ->
                        callback?.onPlaybackFinished("")
                    "MEDIA_SESSION_EVENT_MULTIPLE_DEVICE_WARNING" ->
                        callback?.onMultipleDevices(extras?.getString("MEDIA_SESSION_EXTRA_MESSAGE") ?: "")
                }
            }
        }

        override fun onShuffleModeChanged(shuffleMode: Int) {
            // Uses the same mapping as getShuffleModeFromMediaSession, with unknown values as OFF.
            callback?.onShuffleModeChanged(when (shuffleMode) {
                PlaybackStateCompat.SHUFFLE_MODE_GROUP -> ShuffleMode.ALL_ALBUMS
                PlaybackStateCompat.SHUFFLE_MODE_ALL -> ShuffleMode.ALBUM
                else -> ShuffleMode.OFF
            })
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            // Uses the same mapping as getRepeatModeFromMediaSession, with unknown values as OFF.
            callback?.onRepeatModeChanged(when (repeatMode) {
                PlaybackStateCompat.REPEAT_MODE_ALL -> RepeatMode.ALL
                PlaybackStateCompat.REPEAT_MODE_ONE -> RepeatMode.ONE
                else -> RepeatMode.OFF
            })
        }
    }
}
