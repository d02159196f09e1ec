/*
 * Connects to the audio playback service through a MediaBrowserCompat and, once connected, builds
 * a MediaControllerCompat whose metadata and playback state become MiniPlayerData for the
 * delegate, always delivered on the main thread. When the live session reports no state, it
 * restores the last persisted state from SQLite and rebuilds metadata from stored info. Session
 * callbacks are serialized through a channel drained by one coroutine per controller callback, and
 * that callback is replaced on each reconnect and torn down by unregister. Playback can be gated
 * behind a terms-of-use prompt when a feature flag is on, and accept, decline and review outcomes
 * are routed back to the delegate.
 */
package com.soldavo.android.controller

import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService

import android.content.ComponentName
import android.database.Cursor
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.soldavo.android.audio.AudioService
import com.soldavo.android.audio.AudioType
import com.soldavo.android.audio.LastPlayedState
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.miniplayer.MiniPlayerDelegate
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.ui.miniplayer.MiniPlayerData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MiniPlayerControllerImpl : MiniPlayerController {

    /**
     * IO dispatcher shared by the terms work, the session-update consumer loop and
     * updateMiniPlayer.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework = Framework.instance
    private val termsOfUseRepository: TermsOfUseRepository = framework.termsRepository
    private val featureFlagService: LaunchDarklyFeatureFlagService = framework.featureFlagService
    private val userPreferences: UserPreferencesDataStore = framework.userPreferencesDataStore
    private val businessAnalyticsService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService

    /**
     * Every delegate call is made through a safe call, so events that arrive before onActive has
     * set a delegate are dropped.
     */
    internal var callback: MiniPlayerDelegate? = null
    /**
     * Paired with mediaControllerCallback: both are replaced together in onMediaBrowserConnected
     * and cleared together in unregister.
     */
    private var mediaController: MediaControllerCompat? = null
    private var mediaControllerCallback: InnerMediaControllerCallback? = null

    private val reviewTermsForPlaybackUseCase =
        ReviewTermsForPlaybackUseCase(termsOfUseRepository, businessAnalyticsService)

    /**
     * Bound to the AudioService component with null root hints; connection results arrive in
     * InnerConnectionCallback.
     */
    val mediaBrowser = MediaBrowserCompat(
        Framework.applicationContext,
        ComponentName(Framework.applicationContext, AudioService::class.java),
        InnerConnectionCallback(), null
    )

    /**
     * Null until a controller exists, so any play or pause issued before connection is a no-op.
     */
    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    /**
     * A null argument is accepted, but a non-null value that is not a MiniPlayerDelegate makes the
     * cast throw.
     */
    override fun onActive(callback: Any?) {
        this.callback = callback as MiniPlayerDelegate?
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    fun onMediaBrowserConnected() {
        try {
            val applicationContext = Framework.applicationContext

            val controller = MediaControllerCompat(
                applicationContext,
                mediaBrowser.sessionToken
            )
            // Any failure while reading the state, including a null playbackState, counts as
            // STATE_NONE and sends the code down the persisted-state fallback path.
            val playbackState = try {
                controller.playbackState.state
            } catch (e: Throwable) {
                PlaybackStateCompat.STATE_NONE
            }
            // The previous callback is detached and its channel cancelled before it is replaced,
            // so a reconnect never leaves two consumers pushing updates.
            mediaControllerCallback?.let {
                mediaController?.unregisterCallback(it)
                it.teardown()
            }
            mediaController = controller
            mediaControllerCallback = InnerMediaControllerCallback()
            controller.registerCallback(mediaControllerCallback!!)

            launchSuspendOnDispatcher {
                if (playbackState == PlaybackStateCompat.STATE_NONE) {
                    // no active session: fall back to the last persisted playback state
                    val lastPlayedAudioDataStore = Framework.instance.lastPlayedAudioDataStore
                    var lastPlayedState = LastPlayedState.NONE
                    var cursor: Cursor? = null
                    try {
                        // Only the first row of last_played_audio is read. A stored value such as
                        // "PAUSED" maps to PAUSED, while an unknown value, a missing column or a
                        // failed query leaves NONE.
                        cursor = lastPlayedAudioDataStore.readableDatabase
                            .query("last_played_audio", null, null, null, null, null, null)
                        if (cursor.moveToFirst()) {
                            val value = cursor.getString(cursor.getColumnIndexOrThrow("column_last_played_state"))
                            lastPlayedState = try {
                                LastPlayedState.valueOf(value)
                            } catch (e: Throwable) {
                                LastPlayedState.NONE
                            }
                        }
                    } catch (e: Throwable) {
                    }
                    // The cursor is closed in its own block so it is released even when reading it
                    // failed; it stays null if the query itself threw.
                    try {
                        cursor?.close()
                    } catch (e: Throwable) {
                    }

                    when (lastPlayedState) {
                        LastPlayedState.PLAYING,
                        LastPlayedState.PAUSED -> {
                            // Live controller metadata is preferred. Otherwise metadata is rebuilt
                            // from stored info under the same keys that updateMiniPlayer reads. If
                            // no info is stored, metadata is null and the update is dropped.
                            val metadata = when {
                                controller.metadata != null -> controller.metadata
                                else -> {
                                    val info = lastPlayedAudioDataStore.getLastPlayedAudioInfo()
                                    if (info != null) {
                                        MediaMetadataCompat.Builder()
                                            .putString(
                                                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                                                info.contentId.toString()
                                            )
                                            .putString(
                                                "MEDIA_SESSION_EXTRA_AUDIO_TYPE",
                                                info.audioType.name
                                            )
                                            .putString(
                                                MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                                                info.title
                                            )
                                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, info.artist)
                                            .build()
                                    } else null
                                }
                            }
                            // Sends a pause first, then takes the play flag from the controller's
                            // current state, which is true only when that state reports
                            // STATE_PLAYING.
                            transportControls?.pause()
                            val currentPlaybackState = controller.playbackState
                            val play = currentPlaybackState != null && currentPlaybackState.state == PlaybackStateCompat.STATE_PLAYING
                            updateMiniPlayer(metadata, play)
                        }
                        // No stored session, so the delegate is told, on the UI, that no audio
                        // session is active.
                        LastPlayedState.NONE -> launchUICoroutine {
                            callback?.onNoAudioMediaSessionActive()
                        }
                    }
                } else {
                    // A live session exists, so its own metadata and state are shown directly.
                    val metadata = controller.metadata
                    val currentPlaybackState = controller.playbackState
                    val play = currentPlaybackState != null && currentPlaybackState.state == PlaybackStateCompat.STATE_PLAYING
                    updateMiniPlayer(metadata, play)
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Disconnect and callback teardown run in separate try blocks, so a failing disconnect still
     * detaches and cancels the controller callback.
     */
    fun unregister() {
        try {
            mediaBrowser.disconnect()
        } catch (e: Throwable) {
        }
        try {
            mediaControllerCallback?.let {
                mediaController?.unregisterCallback(it)
            }
            mediaControllerCallback?.teardown()
            mediaControllerCallback = null
            mediaController = null
        } catch (e: Throwable) {
        }
    }

    fun play() {
        // With the flag off, playback starts at once. With it on, an offline device also plays
        // without any terms check; online, the kids_mode preference and the repository's prompt
        // check decide between showing terms and playing.
        when (featureFlagService.isTermsPromptEnabled()) {
            true -> launchSuspendOnDispatcher(dispatcher) {
                if (!framework.isNetworkAvailable()) transportControls?.play()
                else {
                    val kidsModeEnabled =
                        (userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("kids_mode")
                    val termsStatusResult = termsOfUseRepository.isTermsOfUsePromptRequired()
                    when {
                        termsStatusResult.isPromptRequired() -> launchUICoroutine {
                            // The terms document handed to the delegate comes from the Success
                            // result's toWebContent conversion.
                            callback?.onTermsOfUseRequired(kidsModeEnabled, (termsStatusResult as TermsStatusResult.Success).toWebContent())
                        }
                        else -> transportControls?.play()
                    }
                }
            }
            else -> transportControls?.play()
        }
    }

    /**
     * Runs the decline use case off the main thread, and its outcome reaches the delegate through
     * DeclineTermsCallBack.
     */
    suspend fun declineTermsOfUse(termsDoc: WebContent) {
        launchSuspendOnDispatcher(dispatcher) {
            DeclineTermsUseCase(
                termsOfUseRepository,
                termsDoc,
                businessAnalyticsService,
                DeclineTermsCallBack(this@MiniPlayerControllerImpl)
            ).invoke()
        }
    }

    /**
     * Runs BoundsRule with AcceptTermsCallBack, so a success hides the dialog and resumes playback
     * through transportControls.
     */
    suspend fun acceptTermsAndResumeContent(termsDoc: WebContent) {
        launchSuspendOnDispatcher(dispatcher) {
            BoundsRule(
                termsOfUseRepository,
                termsDoc,
                businessAnalyticsService,
                AcceptTermsCallBack(this@MiniPlayerControllerImpl)
            ).invoke()
        }
    }

    suspend fun reviewTermsOfUse(kidsModeEnabled: Boolean, termsDoc: WebContent) {
        launchSuspendOnDispatcher(dispatcher) {
            // The use case's action is awaited on the dispatcher, then handled on the UI
            // coroutine.
            val result = reviewTermsForPlaybackUseCase.invoke(kidsModeEnabled, termsDoc, -1L)
            launchUICoroutine {
                // Rebuilds the controller and refreshes the mini player before acting on the
                // result. Declined and DismissTerms cause no delegate call.
                onMediaBrowserConnected()
                when (result) {
                    is TermsOfUseAction.DisplayTermsForPlayback -> callback?.onDisplayTermsOfUse(result.termsDoc)
                    is TermsOfUseAction.AlreadyAccepted -> callback?.onTermsOfUseAlreadyAccepted()
                    is TermsOfUseAction.Failure -> callback?.onGenericError(false)
                    is TermsOfUseAction.AccountLocked -> callback?.onUserAccountLocked()
                    is TermsOfUseAction.Declined,
                    TermsOfUseAction.DismissTerms -> {}
                }
            }
        }
    }

    inner class InnerConnectionCallback : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            onMediaBrowserConnected()
        }

        /**
         * A failed connection is reported as no active session, on the main dispatcher.
         */
        override fun onConnectionFailed() {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onNoAudioMediaSessionActive()
            }
        }
    }

    inner class InnerMediaControllerCallback : MediaControllerCompat.Callback() {

        /*
            Session updates are queued on a buffered channel and run one at a
            time by a single consumer coroutine until teardown() is called, so
            they can't run concurrently or out of order.
        */
        val channel = Channel<suspend () -> Unit>(capacity = 5)
        /**
         * Consumer loop on the IO dispatcher. With capacity 5, trySend in this class does not
         * suspend: when the buffer is full, or after the channel is cancelled, the update is
         * simply not queued.
         */
        private val job: Job = CoroutineScope(dispatcher).launch {
            try {
                while (true) {
                    channel.receive().invoke()
                }
            } catch (th: Throwable) {
                // the loop ends once teardown() cancels the channel
            }
        }

        init {
            job.start()
        }

        /**
         * A STATE_NONE state is treated like a destroyed session. Any other state queues a refresh
         * whose play flag is true only for STATE_PLAYING, so STATE_BUFFERING, for example, shows
         * as not playing.
         */
        private fun handleSessionUpdate(metadata: MediaMetadataCompat?, state: PlaybackStateCompat?) {
            when {
                state != null && state.state == PlaybackStateCompat.STATE_NONE -> onSessionDestroyed()
                else -> channel.trySend {
                    val play = state != null && state.state == PlaybackStateCompat.STATE_PLAYING
                    updateMiniPlayer(
                        metadata,
                        play
                    )
                }
            }
        }

        /**
         * Each change is paired with the controller's current value for the other half, so one
         * update always carries both metadata and state.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            handleSessionUpdate(metadata, mediaController?.playbackState)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // The state from the event is used together with whatever metadata the controller
            // holds at that moment.
            handleSessionUpdate(mediaController?.metadata, state)
        }

        /**
         * Queued on the same channel as refreshes, so it runs after any updates already queued.
         * The browser disconnect and the delegate notification then run on the main thread.
         */
        override fun onSessionDestroyed() {
            channel.trySend {
                withContext(Dispatchers.Main) {

                    try {
                        mediaBrowser.disconnect()
                    } catch (e: Throwable) {
                    }

                    callback?.onNoAudioMediaSessionActive()
                }
            }
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            try {
                // The custom terminate event is handled exactly like a destroyed session, and any
                // error here is ignored.
                if (!event.isNullOrBlank() && event == "MEDIA_SESSION_EVENT_TERMINATE") {
                    onSessionDestroyed()
                }
            } catch (e: Throwable) {
            }
        }

        /**
         * Cancelling the channel makes receive throw, which ends the consumer loop and discards
         * any updates still queued.
         */
        fun teardown() {
            try {
                channel.cancel()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * A null metadata object, or a missing or unknown audio type, drops the whole update silently.
     * Missing artwork only leaves imageUrl null.
     */
    private suspend fun updateMiniPlayer(metadata: MediaMetadataCompat?, isPlaying: Boolean) {
        withContext(dispatcher) {
            try {
                if (metadata == null) throw Exception()

                var imageUrl: String? = null
                try {
                    // The media id is parsed as a Long, the content is looked up in the
                    // playable-content store, and its artKey is turned into a thumbnail URL; any
                    // failure along the way just skips the image.
                    val contentId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).toLong()
                    val content = Framework.instance.playableContentDataStore.get(contentId)!!
                    imageUrl = Framework.deviceConfiguration.getThumbnail(content.artKey)
                } catch (e: Throwable) {
                }
                // AUDIOBOOK maps to the audiobook kind, and every other audio type maps to MUSIC.
                val kind = when (AudioType.valueOf(metadata.getString("MEDIA_SESSION_EXTRA_AUDIO_TYPE"))) {
                    AudioType.AUDIOBOOK -> KindName.AUDIOBOOK
                    else -> KindName.MUSIC
                }
                val title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
                val artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)

                val data = MiniPlayerData(
                    kind,
                    imageUrl,
                    title,
                    artist,
                    isPlaying
                )
                // The delegate is only ever called on the main thread, even though the data is
                // built on IO.
                withContext(Dispatchers.Main) {
                    callback?.onAudioMediaSessionActive(data)
                }
            } catch (e: Throwable) {
            }
        }
    }


    /**
     * Once the terms are accepted the dialog is closed and playback resumes.
     */
    private class AcceptTermsCallBack(private val instance: MiniPlayerControllerImpl) : AcceptTermsUseCase.CallBack {
        /**
         * The dialog is hidden before playback resumes, and play is a no-op if no controller is
         * connected.
         */
        override fun onSuccessfullyAccepted() {
            instance.callback?.hideTermsDialog()
            instance.transportControls?.play()
        }

        override fun onError() {
            // Errors from accepting report onGenericError(true), while review failures in
            // reviewTermsOfUse pass false.
            instance.callback?.onGenericError(true)
        }
    }

    /**
     * Maps the decline use case's outcomes to delegate calls, holding the controller to reach its
     * current callback and transport controls.
     */
    private class DeclineTermsCallBack(private val instance: MiniPlayerControllerImpl) : DeclineTermsUseCase.CallBack {
        override fun onTermsOfUseAlreadyAccepted() {
            instance.callback?.hideTermsDialog()
            instance.callback?.onTermsOfUseAlreadyAccepted()
        }

        override fun onUserDeclinedTerms() {
            // A user's decline is reported to the delegate as a locked account.
            instance.callback?.onUserAccountLocked()
        }

        override fun onError() {
            instance.callback?.onGenericError(true)
        }
    }
}
