/*
 * Drives one DASH video playback for an Activity. It builds an ExoPlayer from DashPlaybackData,
 * keeps a playback session, holds audio focus and two broadcast receivers, chooses subtitle
 * tracks, and passes player, session, terms-of-use and cast events to a
 * VideoPlayerController.Callback. The host calls onActive, which registers the receivers and posts
 * setup to the main looper. Setup creates the PlaybackSessionManager, takes audio focus and asks
 * for a session; the answer reaches onSessionAcquired, which creates and prepares the player.
 * InnerPlayerListener then handles caption discovery, session stop and restart, terms checks,
 * post-play suggestion scheduling and the one-time resume seek. onInactive tears this down and
 * releases the player, keeping its position and play-when-ready flag in fields.
 */
package com.soldavo.android.controller

import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.soldavo.android.audio.AudioFocusChangeHandler
import com.soldavo.android.audio.AudioFocusChangeHandler.OnAudioFocusChangedListener
import com.soldavo.android.audio.AudioFocusController
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.dash.Subtitle
import com.soldavo.android.dash.buildMediaSourceWithDashManifestUrl
import com.soldavo.android.dash.createDefaultTrackSelector
import com.soldavo.android.dash.createExoPlayerInstanceForWidevineDash
import com.soldavo.android.dash.getStreamingDashManifestUrl
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.util.PlatformUtil
import com.soldavo.android.util.PlaybackUtil
import com.soldavo.android.util.PlaybackErrorUtil
import com.soldavo.android.util.calculateSuggestionTriggerTime
import com.soldavo.android.util.LocaleUtil.getHumanReadableName
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.video.MediaSessionManager
import com.soldavo.android.video.MediaSessionManagerImpl

import java.io.File
import java.util.ArrayList
import java.util.Locale

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.MediaAnalyticsListener
import com.soldavo.android.analytics.GenericPageLoadEvent
import com.soldavo.android.dao.VideoPrefsDao
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.google.android.exoplayer2.Tracks
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.service.playback.PlaybackSessionManager
import com.soldavo.android.service.playback.SessionManager
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.suggestion.PostPlayInfoHandler
import com.soldavo.android.ui.util.CastInfoProvider
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Every dependency after dispatcher defaults to a Framework.instance service. The default
 * reviewTermsForPlaybackUseCase is built from the termsOfUseRepository and
 * businessAnalyticsService actually passed to this constructor, not from the Framework ones.
 */
class VideoPlayerControllerImpl(
    private val context: Activity,
    private val playbackData: DashPlaybackData,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val featureFlagService: LaunchDarklyFeatureFlagService = Framework.instance.featureFlagService,
    private val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository,
    val businessAnalyticsService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService,
    private val reviewTermsForPlaybackUseCase: ReviewTermsForPlaybackUseCase = ReviewTermsForPlaybackUseCase(
        termsOfUseRepository,
        businessAnalyticsService
    ),
    private val userPreferencesDataStore: UserPreferencesDataStore = Framework.instance.userPreferencesDataStore
) : VideoPlayerController,
    SessionManager.Callback,
    MediaSessionManager.Callback,
    CastInfoProvider {

    /**
     * Receiver of all outgoing events. It is null while the controller is inactive, and every call
     * goes through ?., so events after onInactive or releasePlayer are dropped. onSessionAcquired
     * treats null as a signal to tear down.
     */
    private var callback: VideoPlayerController.Callback? = null

    private val mVideoPrefs: VideoPrefsDao = VideoPrefsDao()
    /**
     * Created in setup and dropped in tearDown. Its background handler runs the session request,
     * and its answers come back through the SessionManager.Callback methods this class implements.
     */
    private var sessionManager: PlaybackSessionManager? = null

    /**
     * Created only on non-TV platforms, so every use goes through ?.
     */
    private var mediaSessionManager: MediaSessionManager? = null
    /**
     * The subtitle currently forced through a track-selection override. disableCaptions and the
     * next internalEnableCaption use its trackInfoIndex to undo that override or re-enable its
     * renderer.
     */
    private var activeSubtitle: Subtitle? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Makes caption discovery run once per player, on the first onTracksChanged; releasePlayer
     * resets it.
     */
    private var captionsInitialized = false
    /**
     * Becomes true once the player is prepared; until then getPlaybackPositionMillis reports -1.
     */
    private var initialized = false
    /**
     * Set when a downloaded title has a sideloaded .srt file. parseCaptions then offers only
     * English SubRip tracks and skips WebVTT ones.
     */
    private var useLegacySubtitles = false
    /**
     * True from the start of a cast connection until remote playback fails to start; exposed as
     * isPlaybackOnRemotePlayer.
     */
    private var handingOverToRemotePlayback = false

    private var startTime: Long = 0
    /**
     * Gates the one-time seek to resumePosition on the first STATE_READY of each player;
     * releasePlayer resets it.
     */
    private var timeToLoadEventSent = false

    /**
     * Focus changes arrive through InnerAudioFocusListener, which forwards them to the
     * onAudioFocus* and on*AudioFocusSharing methods below.
     */
    private val audioFocusController = AudioFocusController(AudioFocusChangeHandler(InnerAudioFocusListener()))
    private val becomingNoisyReceiver = BecomingNoisyBroadcastReceiver()
    private val sdCardReceiver = SdCardBroadcastReceiver()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so cancelPostPlaySuggestion can remove exactly the pending post from
     * handler.
     */
    private val fetchSuggestionRunnable = SavePostPlaySuggestionInfoRunnable()

    /**
     * Filled by parseCaptions and handed to the callback. It is cleared on release, so each new
     * player starts from an empty list.
     */
    private val subtitleTracks = ArrayList<Subtitle>()

    private val playbackManager: PlaybackManager = PlaybackManagerFactory.createPlaybackManager()

    /**
     * Both toLong results are discarded. A non-numeric patronId or titleId throws
     * NumberFormatException, and the controller is never built.
     */
    init {
        // the IDs must be numeric
        playbackData.patronId.toLong()
        playbackData.titleId.toLong()
    }

    private val analyticsListener = MediaAnalyticsListener()

    private var player: ExoPlayer? = null

    /**
     * Holds the last playWhenReady seen by onPlayerStateChanged. Starting at true means the first
     * autoplay is not treated as a restart after pause; setup already asks for the session.
     */
    private var playing: Boolean = true
    /**
     * Copied from the released player's playWhenReady and applied to the next player, so a paused
     * title stays paused when the player is re-created.
     */
    private var shouldAutoPlay = true
    /**
     * The position to seek to once a new player is ready. It is set from the session answer in
     * onSessionAcquired and from the released player's contentPosition.
     */
    private var resumePosition: Long = C.TIME_UNSET
    /**
     * Records whether to resume when focus returns. pause() clears it, so regaining focus does not
     * undo a user pause.
     */
    private var playingBeforeAudioFocusLoss: Boolean = false
    /**
     * Lets onPlayerStateChanged report onBufferingComplete only when leaving STATE_BUFFERING.
     */
    private var previousPlayerState = Player.STATE_IDLE

    override val castInfoProvider: CastInfoProvider
        get() = this

    override fun isCastEnabled(): Boolean =
        playbackManager.isCastEnabled()

    override val isPlaybackOnRemotePlayer: Boolean
        get() = handingOverToRemotePlayback

    /**
     * current playback position in milliseconds to display on UI
     */
    override fun getPlaybackPositionMillis(): Long {
            val currentPosition = player?.currentPosition ?: -1L
            val totalDuration = player?.duration ?: 0L

            // Positions under three seconds, and any call before the player is prepared, give -1.
            // A position at or past a known duration gives 0. Example: 2500 → -1, 45000 of 60000 →
            // 45000, 60000 of 60000 → 0. An unknown duration is C.TIME_UNSET, which is negative,
            // so the end check is skipped.
            if (!initialized || currentPosition < 3000) {
                return -1
            }

            if (totalDuration > 0 && currentPosition >= totalDuration) {
                return 0
            }

            return currentPosition
        }

    /**
     * current total duration in milliseconds to display on UI
     */
    fun getDurationInMillis(): Long {
            // ExoPlayer reports C.TIME_UNSET, a negative value, while the duration is unknown.
            // That case and a missing player both give -1.
            val duration = player?.duration ?: -1
            if (duration > 0) return duration
            return -1
        }

    override fun isCastableContent(): Boolean =
        true

    /**
     * Screen capture is disabled only when the framework environment is PROD.
     */
    override val isScreenCaptureDisabled: Boolean
        get() = FrameworkServiceFactory.getInstance().environment == Environment.PROD

    /**
     * The callback is set before setup. Setup's posted work can end in onSessionAcquired, which
     * tears everything down if callback is null.
     */
    override fun onActive(callback: VideoPlayerController.Callback) {
        this.callback = callback
        playbackManager.registerPlaybackCallback(PlaybackManagerCallback())
        registerBroadcastReceivers()
        setup()
    }

    /**
     * Clearing callback first silences events fired during teardown. A session answer still in
     * flight will later find callback null and tear down again in onSessionAcquired.
     */
    override fun onInactive() {
        callback = null
        playbackManager.unregisterPlaybackCallback()
        tearDown()
    }

    override fun onPageLoad() {
        Framework.instance.businessAnalyticsService.onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.VIDEO_PLAYER))
    }

    override fun onSaveSessionError(errorMessage: String) {
        callback?.onMultipleDeviceError(errorMessage)
    }

    /**
     * The session manager's answer to an acquire: the position to resume from, as onSessionAcquired.
     */
    fun restorePlaybackPosition(positionMillis: Long) = onSessionAcquired(positionMillis)

    /**
     * A refused session; the message may be null, as in onSaveSessionError.
     */
    fun sessionError(message: String?) {
        callback?.onMultipleDeviceError(message)
    }

    /**
     * The session was lost to another device while playing.
     */
    fun outOfSync(message: String?) {
        callback?.onMultipleDeviceError(message)
    }

    override fun onSessionAcquired(position: Long) {
        // A null callback means onInactive already ran, so this answer is stale. Everything is
        // torn down again, with errors ignored, and no player is created.
        if (callback == null) {
            try {
                tearDown()
            } catch (ignored: Throwable) {
            }
            return
        }
        // The seek to this position happens in onPlayerStateChanged on the first STATE_READY. A
        // player that has already been ready does not jump to it.
        this.resumePosition = position
        if (this.player == null) {
            initializePlayer()
        }
    }

    override fun pause() {
        player?.playWhenReady = false
        playingBeforeAudioFocusLoss = false
    }

    override fun play() {
        player?.playWhenReady = true
    }

    override fun acceptTermsAndPlayContent(termsDoc: WebContent) {
        // BoundsRule receives the repository, terms document, analytics service and an
        // AcceptTermsUseCase.CallBack, and is invoked in a new coroutine on dispatcher. Acceptance
        // hides the dialog and resumes playback; an error reports a generic error with true.
        CoroutineScope(dispatcher).launch {
            BoundsRule(
                termsOfUseRepository,
                termsDoc,
                businessAnalyticsService,
                object : AcceptTermsUseCase.CallBack {
                    override fun onSuccessfullyAccepted() {
                        callback?.hideTermsDialog()
                        play()
                    }

                    override fun onError() {
                        callback?.onGenericError(true)
                    }
                }
            ).invoke()
        }
    }

    override fun declineTermsOfUse(termsDoc: WebContent) {
        CoroutineScope(dispatcher).launch {
            // There are three outcomes. Terms already accepted hides the dialog and informs the
            // callback. A real decline reports a locked account. An error reports a generic error.
            DeclineTermsUseCase(
                termsOfUseRepository,
                termsDoc,
                businessAnalyticsService,
                object : DeclineTermsUseCase.CallBack {
                    override fun onTermsOfUseAlreadyAccepted() {
                        callback?.hideTermsDialog()
                        callback?.onTermsOfUseAlreadyAccepted()
                    }

                    override fun onUserDeclinedTerms() {
                        callback?.onUserAccountLocked()
                    }

                    override fun onError() {
                        callback?.onGenericError(true)
                    }
                }
            ).invoke()
        }
    }

    override fun reviewTermsOfUse(termsDoc: WebContent) {
        // The use case runs on dispatcher with the kids_mode preference and -1L. Its result is
        // switched to a UI coroutine before any callback is called. Declined and DismissTerms need
        // no action here.
        launchSuspendOnDispatcher(dispatcher) {
            val action = reviewTermsForPlaybackUseCase.invoke(
                userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode"),
                termsDoc,
                -1L
            )
            launchUICoroutine {
                when (action) {
                    is TermsOfUseAction.DisplayTermsForPlayback -> callback?.onDisplayTermsOfUse(termsDoc)
                    is TermsOfUseAction.AlreadyAccepted -> callback?.onTermsOfUseAlreadyAccepted()
                    is TermsOfUseAction.Failure -> callback?.onGenericError()
                    is TermsOfUseAction.AccountLocked -> callback?.onUserAccountLocked()
                    is TermsOfUseAction.Declined, TermsOfUseAction.DismissTerms -> Unit
                }
            }
        }
    }

    override fun togglePlayback(playWhenReady: Boolean) {
        player?.playWhenReady = playWhenReady
    }

    private fun onAudioFocusGain() {
        if (playingBeforeAudioFocusLoss) {
            player?.playWhenReady = true
        }
    }

    private fun onAudioFocusLoss() {
        // Records isPlaying rather than playWhenReady. Only a player actually playing at that
        // moment is resumed by onAudioFocusGain or onStopAudioFocusSharing.
        playingBeforeAudioFocusLoss = player?.isPlaying ?: false
        player?.playWhenReady = false
    }

    private fun onStartAudioFocusSharing() {
        // Lowers the volume to a tenth while focus is shared; playback keeps running.
        player?.volume = 0.1f
    }

    private fun onStopAudioFocusSharing() {
        // Restores full volume. Playback resumes only if it was recorded as playing before a focus
        // loss.
        player?.volume = 1f
        if (playingBeforeAudioFocusLoss) {
            player?.playWhenReady = true
        }
    }

    /**
     * Called from SdCardBroadcastReceiver for every matching unmount broadcast, whichever volume
     * was unmounted.
     */
    private fun onMediaUnmountedEvent() {
        val context = context
        CoroutineScope(Dispatchers.Main).launch {
            // are we playing a downloaded title?
            if (!Framework.instance.downloadManager.isTitleDownloaded(playbackData.contentId)) {
                // if not, finish this activity
                context.finish()
            } /* otherwise, just ignore the event */
        }
    }

    private fun setup() {
        // Runs later on the main thread. The session manager must exist before
        // acquirePlaybackSession, which otherwise reports a session error. A refused audio focus
        // request reports a playback error but does not stop the session request.
        handler.post {
            if (!PlatformUtil.isTVPlatform()) {
                mediaSessionManager = MediaSessionManagerImpl(context, this)
            }
            sessionManager = PlaybackSessionManager(
                playbackData.contentId,
                playbackData.downloaded,
                get(WebService::class.java)
            )
            acquireAudioFocus()
            acquirePlaybackSession()
            player?.addAnalyticsListener(analyticsListener)
        }
    }

    /**
     * Stops the session, clears its handler callbacks and quits its looper and thread, ignoring
     * errors from quitting. Then it releases the media session, receivers, player and audio focus.
     * releasePlayer also clears this controller's callback.
     */
    private fun tearDown() {
        sessionManager?.stopSession()
        sessionManager?.apply {
            clearBackgroundHandlerCallbacks()
            try {
                backgroundHandler.looper.quit()
            } catch (ignored: Throwable) {
            }
            try {
                handlerThread.quit()
            } catch (ignored: Throwable) {
            }
            // Inside apply this is the session manager's callback, so later session answers no
            // longer reach this controller.
            callback = null
        }
        sessionManager = null
        mediaSessionManager?.release()
        mediaSessionManager = null
        player?.removeAnalyticsListener(analyticsListener)
        cancelPostPlaySuggestion()
        unregisterBroadcastReceivers()
        releasePlayer()
        abandonAudioFocus()
    }

    private fun abandonAudioFocus() {
        audioFocusController.abandonFocus()
    }

    //////////// AUDIO FOCUS METHODS /////////////////////
    private fun acquireAudioFocus() {
        // A refused request is reported as a playback error. Callers still go on to acquire the
        // playback session.
        if (!audioFocusController.acquireFocus()) {
            onVideoPlaybackError("Failed to acquire audio focus")
        }
    }

    //////////// SESSION MANAGER METHODS /////////////////////
    private fun acquirePlaybackSession() {
        // The field is copied to a local so the null check smart-casts. The request runs on the
        // session manager's background handler: a downloaded title restores its offline position,
        // and a streamed one acquires a session. With no session manager, the error path gets a
        // null message.
        val sessionManager = sessionManager
        if (sessionManager != null) {
            sessionManager.callback = this
            val backgroundHandler = sessionManager.backgroundHandler
            if (sessionManager.downloaded) {
                backgroundHandler.post(sessionManager.restoreOfflinePositionRunnable)
            } else {
                backgroundHandler.post(sessionManager.acquireSessionRunnable)
            }
        } else {
            sessionError(null)
        }
    }

    private fun schedulePostPlaySuggestion() {
        // Posts the post-play info save after a delay computed by calculateSuggestionTriggerTime.
        // The inputs are the current position and duration (0 when there is no player) and a
        // factor of 1f.
        handler.postDelayed(
            fetchSuggestionRunnable, calculateSuggestionTriggerTime(
                player?.currentPosition ?: 0L, player?.duration ?: 0L, 1f
            )
        )
    }

    private fun cancelPostPlaySuggestion() {
        handler.removeCallbacks(fetchSuggestionRunnable)
    }

    /**
     * Errors from either registration are swallowed, and unregisterBroadcastReceivers ignores a
     * receiver that was never registered.
     */
    private fun registerBroadcastReceivers() {
        try {
            ContextCompat.registerReceiver(
                context,
                becomingNoisyReceiver,
                IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (ignored: Throwable) {
        }

        val sdCardIntentFilter = IntentFilter()
        sdCardIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        // Media unmount broadcasts carry a file: data URI, and a filter without a data scheme
        // would not match them.
        sdCardIntentFilter.addDataScheme("file")
        try {
            ContextCompat.registerReceiver(
                context,
                sdCardReceiver,
                sdCardIntentFilter,
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (ignored: Throwable) {
        }
    }

    private fun unregisterBroadcastReceivers() {
        try {
            context.unregisterReceiver(becomingNoisyReceiver)
        } catch (ignored: Throwable) {
        }
        try {
            context.unregisterReceiver(sdCardReceiver)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Saves captions as off, then clears the selection override that internalEnableCaption placed
     * on the active subtitle's renderer, if there is one.
     */
    override fun disableCaptions() {
        mVideoPrefs.setClosedCaptioningEnabled(false)
        if (activeSubtitle != null) {
            trackSelector?.setParameters(
                trackSelector!!.buildUponParameters().clearSelectionOverrides(
                    activeSubtitle!!.trackInfoIndex
                ).build()
            )
        }
        activeSubtitle = null
    }

    override fun enableCaption(subtitle: Subtitle) {
        internalEnableCaption(subtitle)
    }

    /**
     * Saves captions as on, and saves the subtitle's locale with commit(), which writes
     * synchronously, for initializeCaptions to match on the next player. It re-enables the
     * previous subtitle's renderer, then overrides this subtitle's renderer with the single track
     * at trackGroupIndex and trackIndex. If track info is not mapped yet, activeSubtitle still
     * changes but no override is set.
     */
    private fun internalEnableCaption(subtitle: Subtitle, markCaptionsEnabled: Boolean = true) {
        mVideoPrefs.setClosedCaptioningEnabled(true)
        (mVideoPrefs.level as SharedPreferences).edit().putString("PREFERRED_LOCALE", subtitle.locale).commit()

        if (activeSubtitle != null) {
            trackSelector?.let {
                it.setParameters(
                    it.buildUponParameters().setRendererDisabled(
                        activeSubtitle!!.trackInfoIndex,
                        false
                    )
                )
            }
        }

        activeSubtitle = subtitle

        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
        mappedTrackInfo?.let { m ->
            trackSelector?.let {
                it.setParameters(
                    it.buildUponParameters().setSelectionOverride(
                        subtitle.trackInfoIndex,
                        m.getTrackGroups(subtitle.trackInfoIndex),
                        DefaultTrackSelector.SelectionOverride(subtitle.trackGroupIndex, subtitle.trackIndex)
                    )
                )
            }
        }
    }

    private fun initializePlayer() {
        if (player == null) {
            // Creation errors are reported through onVideoPlaybackError and return before anything
            // is prepared. shouldAutoPlay carries the play-when-ready flag of the previous player.
            try {
                trackSelector = createDefaultTrackSelector()
                player = createExoPlayerInstanceForWidevineDash(trackSelector!!)
                player?.addListener(InnerPlayerListener())
                player?.addAnalyticsListener(analyticsListener)
                player?.playWhenReady = shouldAutoPlay
                mediaSessionManager?.initialize(
                    playbackData.title,
                    playbackData.duration
                )
            } catch (throwable: Throwable) {
                onVideoPlaybackError(Log.getStackTraceString(throwable))
                return
            }
        }

        startTime = System.currentTimeMillis()

        // The source is set and prepared after the listeners are attached, so the first state and
        // track events reach InnerPlayerListener.
        player?.setMediaSource(buildMediaSource(playbackData))
        player?.prepare()

        callback?.onPlayerInitialized(player!!)

        initialized = true
    }

    private fun initializeCaptions() {
        parseCaptions()

        if (subtitleTracks.isEmpty()) {
            callback?.onCaptionsUnavailable()
        } else {
            // Runs once per player. When saved preferences have captions on, the first track whose
            // language matches the saved locale's language, ignoring case, is enabled; the default
            // locale is English. Example: saved "fr" with tracks [en, fr] enables track 1 and
            // passes enabledIndex 1. No match leaves -1 and no captions on.
            var enabledIndex = -1
            if ((mVideoPrefs.level as SharedPreferences).getBoolean("CLOSED_CAP_ENABLED", false)) {
                val locale = Locale(
                    (mVideoPrefs.level as SharedPreferences).getString(
                        "PREFERRED_LOCALE", Locale.ENGLISH.language
                    )
                )
                val i = subtitleTracks.indexOfFirst {
                    Locale(it.locale).language.equals(
                        locale.language,
                        ignoreCase = true
                    )
                }
                if (i >= 0) {
                    internalEnableCaption(subtitleTracks[i], false)
                    enabledIndex = i
                }
            }
            callback?.onCaptionsAvailable(subtitleTracks, enabledIndex)
        }
    }

    /**
     * Always tells the callback. The error text is reported only when it is non-null, and
     * reportPlaybackError also skips an empty one.
     */
    private fun onVideoPlaybackError(error: String?) {
        callback?.onPlaybackError()
        error?.let {
            reportPlaybackError(it)
        }
    }

    private fun reportPlaybackError(error: String) {
        if (!error.isNullOrEmpty()) {
            // The report carries contentId, a null second argument, the downloaded flag and the
            // error text.
            launchSuspendOnDispatcher {
                PlaybackErrorUtil.reportPlaybackError(
                    playbackData.contentId,
                    null,
                    playbackData.downloaded,
                    error
                )
            }
        }
    }

    /**
     * Clears per-player state so the next player starts fresh. First it copies the player's
     * contentPosition and playWhenReady into resumePosition and shouldAutoPlay. Each read and the
     * release are guarded, so a failing player still ends as null.
     */
    private fun releasePlayer() {
        callback = null
        captionsInitialized = false
        initialized = false
        activeSubtitle = null
        useLegacySubtitles = false
        startTime = 0
        timeToLoadEventSent = false
        playingBeforeAudioFocusLoss = false

        subtitleTracks.clear()

        try {
            resumePosition = player?.contentPosition ?: C.TIME_UNSET
        } catch (ignored: Throwable) {
        }

        try {
            shouldAutoPlay = player?.playWhenReady ?: true
        } catch (ignored: Throwable) {
        }

        try {
            player?.release()
        } catch (ignored: Throwable) {
        }

        player = null
    }

    /**
     * For a downloaded title, the first file in the download folder whose extension is srt, in any
     * case, is added as an English SubRip subtitle, and useLegacySubtitles is set. Example:
     * "movie.SRT" matches; a name without a dot has an empty extension and does not. No file, or
     * an error reading the download metadata, leaves the plain URI item.
     */
    private fun buildMediaSource(data: DashPlaybackData): MediaSource {
        val uri: Uri = getDashManifestUri(data)
        var item = MediaItem.fromUri(uri)

        // If this content is downloaded and has an SRT subtitle file, add it to the MediaItem
        if (data.downloaded) {
            try {
                val dataStore = Framework.instance.downloadsDataStore
                val downloadBaseLocation =
                    (dataStore as DownloadSqlOpenHelper).getDownloadMetaData(data.contentId).downloadBaseLocation
                val file = File(downloadBaseLocation).listFiles { _, name ->
                    name.substringAfterLast('.', "")
                        .equals("srt", ignoreCase = true)
                }
                    ?.firstOrNull() ?: throw Exception()
                useLegacySubtitles = true
                val subtitle = MediaItem.Subtitle(
                    Uri.fromFile(file),
                    "application/x-subrip",
                    "en"
                )
                item = MediaItem.Builder().setUri(uri).setSubtitles(listOf(subtitle))
                    .build()
            } catch (ignored: Throwable) {
            }
        }

        return buildMediaSourceWithDashManifestUrl(item, data)
    }

    private fun getDashManifestUri(data: DashPlaybackData): Uri {
        // Downloaded titles play Manifest.mpd from their download folder; streamed titles use the
        // URL built from mediaKey.
        return if (data.downloaded) {
            Uri.fromFile(
                File(
                    (Framework.instance.downloadsDataStore
                            as DownloadSqlOpenHelper).getDownloadMetaData(
                        data.contentId
                    ).downloadBaseLocation, "Manifest.mpd"
                )
            )
        } else {
            Uri.parse(getStreamingDashManifestUrl(data.mediaKey))
        }
    }

    /**
     * Walks every renderer that the player reports as text, and every track in its groups. It
     * records the renderer, group and track indexes so internalEnableCaption can build a
     * SelectionOverride. With a sideloaded SRT, only English SubRip tracks are kept. Otherwise
     * only WebVTT tracks are kept, with an empty locale when the format has no language. Without
     * mapped track info nothing is added.
     */
    private fun parseCaptions() {
        // Check if the current track information is available for the selected stream
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                val rendererTrackType = player?.getRendererType(rendererIndex) ?: -1
                if (trackGroups.length != 0 && rendererTrackType == C.TRACK_TYPE_TEXT) {
                    for (trackGroupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[trackGroupIndex]
                        if (trackGroup.length != 0) {
                            for (trackIndex in 0 until trackGroup.length) {
                                val trackFormat = trackGroup.getFormat(trackIndex)
                                val mimeType = trackFormat.sampleMimeType
                                val lang = trackFormat.language
                                if (useLegacySubtitles && "application/x-subrip".equals(
                                        mimeType,
                                        ignoreCase = true
                                    ) && "en".equals(lang, ignoreCase = true)
                                ) {
                                    subtitleTracks.add(
                                        Subtitle(
                                            label = getHumanReadableName(trackFormat.language),
                                            locale = lang!!,
                                            trackInfoIndex = rendererIndex,
                                            trackGroupIndex = trackGroupIndex,
                                            trackIndex = trackIndex
                                        )
                                    )
                                    continue
                                }
                                if (useLegacySubtitles) continue
                                if ("text/vtt".equals(mimeType, ignoreCase = true)) {
                                    subtitleTracks.add(
                                        Subtitle(
                                            label = getHumanReadableName(trackFormat.language),
                                            locale = trackFormat.language ?: "",
                                            trackInfoIndex = rendererIndex,
                                            trackGroupIndex = trackGroupIndex,
                                            trackIndex = trackIndex
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Custom listener to get the ExoPlayer events and relay them out to the controller callback
     */
    internal inner class InnerPlayerListener : Player.Listener {

        override fun onTracksChanged(tracks: Tracks) {
            if (!captionsInitialized) {
                captionsInitialized = true
                initializeCaptions()
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // playing holds the previous playWhenReady. Example: playing true with playWhenReady
            // false is a pause, which cancels the suggestion and stops the session. playing false
            // with playWhenReady true is a restart. Calls with the same value, such as plain state
            // changes, are neither.
            val restartingAfterPause = !playing && playWhenReady
            val pausing = playing && !playWhenReady

            if (pausing) {
                cancelPostPlaySuggestion()
                sessionManager?.stopSession()
            } else if (restartingAfterPause) {
                launchUICoroutine {
                    // On TV, or with the terms prompt flag off, a restart takes audio focus,
                    // schedules the suggestion and reacquires the session directly. Otherwise the
                    // terms status is checked first. When a prompt is required, the player is
                    // paused again and the callback shows the terms. The cast relies on a required
                    // prompt coming from a Success result.
                    if (PlatformUtil.isTVPlatform() ||
                        !featureFlagService.isTermsPromptEnabled()
                    ) {
                        acquireAudioFocus()

                        schedulePostPlaySuggestion()
                        acquirePlaybackSession()
                        return@launchUICoroutine
                    }

                    val isKidsModeEnabled =
                        Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")

                    val response = termsOfUseRepository.isTermsOfUsePromptRequired()
                    if (response.isPromptRequired()) {
                        pause()
                        callback?.onTermsOfUseRequired(
                            isKidsModeEnabled,
                            (response as TermsStatusResult.Success).toWebContent()
                        )
                        return@launchUICoroutine
                    }

                    acquireAudioFocus()

                    schedulePostPlaySuggestion()
                    acquirePlaybackSession()
                }
            }

            // Buffering and ended states are forwarded. Any other state reports the end of
            // buffering if the previous state was buffering.
            when (playbackState) {
                Player.STATE_BUFFERING -> callback?.onBuffering()
                Player.STATE_ENDED -> callback?.onPlaybackComplete()
                else -> {
                    if (previousPlayerState == Player.STATE_BUFFERING)
                        callback?.onBufferingComplete()

                    // On the first READY of each player, seeks to resumePosition unless it is 0 or
                    // unset. The flag keeps later READY states from seeking back.
                    if (!timeToLoadEventSent && playbackState == Player.STATE_READY) {
                        timeToLoadEventSent = true
                        if (resumePosition != 0L && resumePosition != C.TIME_UNSET) {
                            player?.seekTo(resumePosition)
                        }
                    }
                }
            }

            // Updated only after the checks above, which compare against the previous values.
            playing = playWhenReady
            previousPlayerState = playbackState

            mediaSessionManager?.updateState(playing, player?.currentPosition ?: 0)
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            // Only seeks reschedule the suggestion; other discontinuities leave the pending post
            // in place.
            if (reason != Player.DISCONTINUITY_REASON_SEEK) return
            // player moved to the seek position, cancel and re-schedule post-play suggestion
            cancelPostPlaySuggestion()
            schedulePostPlaySuggestion()
            mediaSessionManager?.updateState(playing, player?.currentPosition ?: 0)
        }

        override fun onPlayerError(exception: PlaybackException) {
            onVideoPlaybackError(Log.getStackTraceString(exception))
        }
    }

    private inner class BecomingNoisyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Pauses by clearing playWhenReady directly, without the flag reset that pause() does.
            player?.playWhenReady = false
        }
    }

    private inner class InnerAudioFocusListener : OnAudioFocusChangedListener {
        override fun onAudioFocusLoss() {
            this@VideoPlayerControllerImpl.onAudioFocusLoss()
        }

        override fun onAudioFocusGain() {
            this@VideoPlayerControllerImpl.onAudioFocusGain()
        }

        override fun onStartAudioFocusSharing() {
            this@VideoPlayerControllerImpl.onStartAudioFocusSharing()
        }

        override fun onStopAudioFocusSharing() {
            this@VideoPlayerControllerImpl.onStopAudioFocusSharing()
        }
    }

    private inner class SavePostPlaySuggestionInfoRunnable : Runnable {
        override fun run() {
            // Runs on the main looper handler when the scheduled delay passes, unless cancelled by
            // a pause, seek or teardown first.
            PostPlayInfoHandler.storePostPlayInfo(playbackData)
        }
    }

    internal inner class SdCardBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            this@VideoPlayerControllerImpl.onMediaUnmountedEvent()
        }
    }

    private inner class PlaybackManagerCallback : DefaultPlaybackManagerCallback() {

        override fun onConnectingToRemoteDevice(deviceName: String) {
            // The handover is marked before pausing, so isPlaybackOnRemotePlayer is already true
            // when the local player reports the pause.
            this@VideoPlayerControllerImpl.handingOverToRemotePlayback = true
            togglePlayback(false)
            callback?.onConnectingToRemoteDevice(deviceName)
        }

        override fun onConnectedToRemoteDevice(appInstalled: Boolean, deviceName: String) {
            // Stamps the value from getPlaybackPositionMillis into playbackData before handing it
            // to the remote device. That value is -1 before three seconds or before the player is
            // ready, and 0 at the end.
            playbackData.currentPositionMillis = getPlaybackPositionMillis()
            playbackManager.playOnRemoteDevice(playbackData)
            callback?.onConnectedToRemoveDevice(appInstalled, deviceName)
        }

        override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
            onInitiatePlaybackFailed()
        }

        override fun onInitiatePlaybackFailed() {
            // Clears the handover flag, so isPlaybackOnRemotePlayer reports local playback again.
            handingOverToRemotePlayback = false
            callback?.onInitiatePlaybackFailed()
        }

        override fun onIntentToStartPlayback(intent: Intent) {
            callback?.onIntentToStartPlayback(intent)
        }

        override fun onPlaybackError(error: String) {
            onVideoPlaybackError(error)
        }

        /**
         * Does nothing here; InnerPlayerListener checks terms when playback restarts after a
         * pause.
         */
        override fun onTermsOfUseRequired(
            kidsModeEnabled: Boolean,
            termsDoc: WebContent,
            contentId: Long,
            requestCode: Int
        ) {
            // terms of use are checked when playback resumes
        }
    }
}
