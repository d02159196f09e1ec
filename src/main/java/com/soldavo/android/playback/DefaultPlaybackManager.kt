/*
 * Resolves a content id into a started playback and reports the outcome to the registered
 * PlaybackManager.Callback. A request first runs an optional terms-of-use check, then loads the
 * content from the local store or the web service, and branches on kind: binge pass opens an
 * external authorize URL, while other kinds pass download, network and geolocation checks before
 * dispatch. Audio goes through a MediaControllerCompat and waits for the AudioService started
 * broadcast, while video and books are handed back as activity intents. Callback calls are posted
 * on the main dispatcher, and failures end in callbackWithPlaybackError. registerPlaybackCallback
 * must run before audio playback so the receiver can hear the started action.
 */
package com.soldavo.android.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat

import androidx.core.content.ContextCompat

import com.soldavo.android.R
import com.soldavo.android.audio.AudioService
import com.soldavo.android.audio.AudioType
import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.audio.isPlaying
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.dash.createDashPlaybackDataForVideo
import com.soldavo.android.ui.activity.BookReaderActivity
import com.soldavo.android.ui.activity.VideoPlayerActivity
import com.soldavo.android.ui.activity.leanback.LeanbackVideoPlayerActivity
import com.soldavo.android.util.PlatformUtil
import com.soldavo.android.util.PlaybackUtil
import com.soldavo.android.util.PlaybackErrorUtil
import com.soldavo.android.util.intentForAudioPlayer
import com.soldavo.android.util.intentForTerminateAudio
import com.soldavo.android.util.intentToOpenExternalLink
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.checkAndCleanCorruptDownloadForContent

import com.soldavo.android.service.Framework
import com.soldavo.android.service.MarketingAnalyticsService
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The injected dispatcher runs only the request coroutine in playContentWithIdAndTrackIndex; every
 * callback delivery switches to Dispatchers.Main separately.
 */
open class DefaultPlaybackManager(
    internal val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val marketingAnalyticsService: MarketingAnalyticsService = Framework.instance.marketingAnalyticsService,
    private val webService: WebService
) : PlaybackManager {

    private val framework: Framework = Framework.instance
    private val context: Context = Framework.applicationContext

    /**
     * Read when each posted coroutine runs, so results that arrive after
     * unregisterPlaybackCallback has cleared it are dropped.
     */
    var callback: PlaybackManager.Callback? = null

    private val audioServiceBroadcastReceiver = AudioServiceBroadcastReceiver()
    /**
     * Lists only the playback-started action, so the receiver registered with this filter is woken
     * by that action alone.
     */
    private val audioServiceIntentFilter = object : IntentFilter() {
        init {
            addAction("AudioService:ACTION_PLAYBACK_STARTED")
        }
    }

    /**
     * Stays null until innerPlayAudioContent first runs, and isPlaybackStarted reports false until
     * then.
     */
    internal var mediaControllerCompat: MediaControllerCompat? = null

    /**
     * Sends the terminate broadcast without any content id, so the audio service is asked to stop
     * whatever it is playing.
     */
    override fun onLogout() {
        context.sendBroadcast(intentForTerminateAudio())
    }

    override fun onTitleReturned(content: Content) {
        // Content ids arrive as another type here and are converted with toLong to match the
        // broadcast extra.
        this.terminateAudioPlaybackForContent(contentId = content.id.toLong(), kindName = content.kindName)
    }

    override fun onTitleReturned(content: PlayableContent) {
        this.terminateAudioPlaybackForContent(contentId = content.contentId, kindName = content.kindName)
    }

    override fun isPlaybackStarted(): Boolean {
        // A missing controller and a missing state both count as not playing.
        val playbackState = mediaControllerCompat?.playbackState
        return playbackState != null && playbackState.isPlaying
    }

    override fun isCastEnabled(): Boolean {
        return false
    }

    override fun getContentId(): Long {
        // -1 is returned as the "no current content" value; getKindId follows the same rule.
        return -1
    }

    override fun getKindId(): Long {
        return -1
    }

    override fun playOnRemoteDevice(playbackData: DashPlaybackData) {
        // The base isRemoteDeviceConnected returns false, so this always posts the generic
        // playback error unless a subclass reports a connection.
        launchSuspendOnDispatcher(Dispatchers.Main) {
            if (!isRemoteDeviceConnected()) {
                callbackWithPlaybackError()
            }
        }
    }

    override fun playContentWithId(contentId: Long, fromOffline: Boolean) {
        // A track index of -1 means no specific track, and innerPlayAudioContent then sends no
        // track extra.
        playContentWithIdAndTrackIndex(contentId, -1, fromOffline)
    }

    override fun playContentWithIdAndTrackIndex(contentId: Long, trackIndex: Int, fromOffline: Boolean) {
        // Each request gets its own scope, so concurrent requests run independently of each other.
        val scope = CoroutineScope(dispatcher)
        scope.launch {
            try {

                // The terms prompt is checked only when the feature flag is on, the device is not
                // a TV and the request is not an offline one.
                if (framework.featureFlagService.isTermsPromptEnabled() && !PlatformUtil.isTVPlatform()) {
                    val termsRepository = framework.termsRepository

                    if (!fromOffline) {
                        val isTermsOfUsePromptRequired = termsRepository.isTermsOfUsePromptRequired()
                        if (isTermsOfUsePromptRequired.isPromptRequired()) {
                            // Current audio is paused and casting stopped before the prompt goes
                            // to the callback. The callback also receives contentId and
                            // trackIndex, which are enough to restart the same request.
                            requestPauseAudio()

                            requestStopCasting()

                            val isKidsMode = framework.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")

                            launchUICoroutine {
                                callback?.onTermsOfUseRequired(
                                        isKidsMode,
                                        (isTermsOfUsePromptRequired as TermsStatusResult.Success).toWebContent(),
                                        contentId,
                                        trackIndex
                                )
                            }
                            // Returning here skips the error callback at the end, because the
                            // terms prompt is the expected outcome.
                            return@launch
                        }
                    }
                }

                // Cache first: a title fetched from the web is written back to the store, so the
                // next request for it skips the network.
                var playableContent: PlayableContent? = Framework.instance.playableContentDataStore.get(contentId)

                if (playableContent == null) {
                    playableContent = fetchPlayableContentFromWebServices(contentId)
                    if (playableContent != null) Framework.instance.playableContentDataStore.update(playableContent)
                }

                if (playableContent == null) {
                    // A missing title is reported, then the thrown exception sends control to the
                    // generic error at the end of the coroutine.
                    PlaybackErrorUtil.reportPlaybackError(contentId, null, false, "Kind not set in playback manager")
                    throw Exception()
                }

                if (playableContent.kindName == KindName.BINGEPASS) {
                    innerHandleBingePass(playableContent)
                } else {
                    innerHandleNonBingePass(playableContent, trackIndex)
                }
                // Both handlers report their own errors and return normally. Only an exception
                // that escapes them falls through to the generic error below.
                return@launch
            } catch (e: Throwable) {
            }

            callbackWithPlaybackError()
        }
    }

    private suspend fun requestPauseAudio() {
        // The controller is built on Main and kept local, so the mediaControllerCompat field stays
        // unchanged. A failed connection or any exception just leaves audio playing, and the terms
        // prompt still proceeds.
        withContext(Dispatchers.Main) {
            try {
                val connected = MediaBrowserConnectionManager.instance.connectAndWait()
                if (!connected) {
                    return@withContext
                }

                val mediaControllerCompat = MediaControllerCompat(
                    context,
                    MediaBrowserConnectionManager.instance.mediaSessionToken
                )

                mediaControllerCompat.transportControls.pause()
            } catch (e: Throwable) {
                // no-op
            }
        }
    }

    private suspend fun innerHandleBingePass(playableContent: PlayableContent) {
        // The try block yields the authorize URL. Every early return inside it has already
        // reported its own error.
        val authorizeUrl = try {
            requestStopCasting()
            var response = webService.bingeWebService.getBingePassPlaybackUrl(playableContent.circId)
            // one retry when the first authorize request does not succeed
            if (response !is OkWithDataResponse<*>) {
                response = webService.bingeWebService.getBingePassPlaybackUrl(playableContent.circId)
            }
            // PRECONDITION_FAILED means the partner did not respond and gets its own message. A
            // response that is not a GenericResponse throws on this cast and ends in the generic
            // error.
            if ((response as GenericResponse).status == ResponseStatus.PRECONDITION_FAILED) {
                val message = context.getString(R.string.binge_pass_partner_not_responding_message)
                callbackWithPlaybackError(message)
                return
            }
            // Any other non-OK response throws on this cast. For example, an unauthorized error
            // response becomes a ClassCastException, caught below, and the user sees the generic
            // error.
            val url = (response as OkWithDataResponse<*>).data as String
            if (url.isBlank()) {
                throw Exception()
            }
            // The play event is reported only after a usable URL is obtained, and is never marked
            // as sampled.
            reportPlayEvent(playableContent, false)
            url
        } catch (e: Throwable) {
            callbackWithPlaybackError()
            return
        }

        try {
            val intent = intentToOpenExternalLink(authorizeUrl)
            // If no installed activity can open the link, the generic error is posted instead.
            // Local audio is terminated only once the hand-off is certain.
            if (intent.resolveActivity(context.packageManager) == null) {
                throw Exception()
            }
            context.sendBroadcast(intentForTerminateAudio())
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onIntentToStartPlayback(intent)
            }
            return
        } catch (e: Throwable) {
        }
        callbackWithPlaybackError()
    }

    private suspend fun reportPlayEvent(playableContent: PlayableContent, sampled: Boolean) {
        try {
            // True for ebooks and comics, and also for any title when sampled is true.
            // innerPlayNonBingePass passes its download state here, so a downloaded audiobook
            // reports true.
            val isEbookPlaybackStarted = playableContent.kindName == KindName.EBOOK ||
                    playableContent.kindName == KindName.COMIC ||
                    sampled
            // Music titles are never reported.
            if (playableContent.kindName == KindName.MUSIC) {
                return
            }
            val userAgentPostfix = getUserAgentPostfix(
                playableContent.kindName
            )
            PlaybackUtil.reportPlayEvent(
                playableContent.circId, -1L, playableContent.contentId,
                isEbookPlaybackStarted,
                userAgentPostfix
            )
        } catch (e: Throwable) {
        }
    }

    override suspend fun isRemoteDeviceConnected(): Boolean = false

    override suspend fun isMediaPlaying(): Boolean {
        // The controller is read on Main, so callers on other dispatchers still get a consistent
        // answer.
        return withContext(Dispatchers.Main) {
            isPlaybackStarted()
        }
    }

    open fun requestStopCasting() {
    }

    private fun terminateAudioPlaybackForContent(contentId: Long, kindName: KindName) {
        try {
            // Only audiobooks and music map to an audio type. For other kinds, no broadcast is
            // sent.
            val audioType = when (kindName) {
                KindName.AUDIOBOOK -> AudioType.AUDIOBOOK
                KindName.MUSIC -> AudioType.MUSIC
                else -> null
            }
            audioType?.let {
                context.sendBroadcast(
                    Intent("AudioService:ACTION_TITLE_RETURNED")
                        .putExtra("AudioService:EXTRA_AUDIO_TYPE", it)
                        .putExtra("AudioService:EXTRA_CONTENT_ID", contentId)
                )
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * TV platforms get the leanback player. The playback data travels as a Serializable extra,
     * which VideoPlayerActivity reads back with getSerializableExtra.
     */
    open suspend fun handleVideoPlayback(
        playableContent: PlayableContent,
        sampled: Boolean
    ) {
        val context = context
        // The sampled flag carries the caller's download state into the DASH playback data.
        val playbackData = createDashPlaybackDataForVideo(
            playableContent,
            sampled
        )
        val intent = when {
            PlatformUtil.isTVPlatform() -> Intent(
                context,
                LeanbackVideoPlayerActivity::class.java
            ).putExtra("EXTRA_VIDEO_PLAYBACK", playbackData)
            else -> Intent(
                context,
                VideoPlayerActivity::class.java
            ).putExtra("EXTRA_VIDEO_PLAYBACK", playbackData)
        }

        // The intent goes to the callback on Main, matching the other playback paths.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onIntentToStartPlayback(intent)
        }
    }

    /**
     * Returning null passes no user-agent suffix to the play event report; subclasses may supply
     * one.
     */
    open suspend fun getUserAgentPostfix(kindName: KindName): String? {
        return null
    }

    class AudioServiceBroadcastReceiver : BroadcastReceiver() {

        var callback: ((Boolean) -> Unit)? = null

        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent becomes an empty action, so the callback receives false.
            val result = intent?.action ?: ""
            callback?.invoke(result == "AudioService:ACTION_PLAYBACK_STARTED")
        }
    }

    open suspend fun isDownloaded(playableContent: PlayableContent): Boolean {
        return Framework.instance.downloadManager.isTitleDownloaded(playableContent.contentId)
    }

    private suspend fun innerHandleNonBingePass(
        playableContent: PlayableContent,
        trackId: Int
    ) {
        // A downloaded title is checked for corruption and then re-checked. If cleaning removed
        // the download, the UI is told its status changed to false, and the title then needs the
        // network like any other.
        var isDownloaded = isDownloaded(playableContent)

        if (isDownloaded) {
            checkAndCleanCorruptDownloadForContent(playableContent)
            isDownloaded = isDownloaded(playableContent)
            if (!isDownloaded) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onDownloadStatusChanged(playableContent.contentId, isDownloaded)
                }
            }
        }

        // Offline with no usable download stops here with the offline message.
        if (!isDownloaded) {
            if (!framework.isNetworkAvailable()) {
                callbackWithPlaybackError(context.getString(R.string.offline_cannot_play_title))
                return
            }
        }
        // The geolocation check runs whenever the network is up, even for downloaded titles.
        // Offline downloaded titles skip it.
        if (framework.isNetworkAvailable()) {
            val licenseResponse = webService.licenseWebService.checkContentGeoLocation(
                playableContent.contentId
            )

            val responseStatus = (licenseResponse as GenericResponse).status
            if (
                responseStatus == ResponseStatus.UNAUTHORIZED ||
                responseStatus == ResponseStatus.PRECONDITION_FAILED
            ) {
                // The server message is shown for error responses. Other responses pass an empty
                // string, which callbackWithPlaybackError turns into the generic message.
                callbackWithPlaybackError(
                    if (licenseResponse is ErrorResponse) licenseResponse.errorMessage else ""
                )
                return
            }
        }

        innerPlayNonBingePass(
            contentResponse = playableContent,
            trackId = trackId,
            isDownloaded = isDownloaded
        )
    }

    override fun registerPlaybackCallback(callback: PlaybackManager.Callback) {
        // The callback is stored before the receiver is registered. A registration failure is
        // swallowed, and in that case audio playback never hears the started broadcast.
        // RECEIVER_NOT_EXPORTED keeps other apps from sending it.
        this.callback = callback
        try {
            ContextCompat.registerReceiver(
                context,
                audioServiceBroadcastReceiver,
                audioServiceIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * Each teardown step has its own try, so a failure in one step, such as a receiver that was
     * never registered, does not skip the rest.
     */
    override fun unregisterPlaybackCallback() {
        callback = null

        try {
            context.unregisterReceiver(audioServiceBroadcastReceiver)
        } catch (e: Throwable) {
        }

        audioServiceBroadcastReceiver.callback = null

        try {
            MediaBrowserConnectionManager.instance.disconnect()
        } catch (e: Throwable) {
        }

        try {
            MediaBrowserConnectionManager.instance.callback = null
        } catch (e: Throwable) {
        }
    }

    private suspend fun innerPlayNonBingePass(
        contentResponse: PlayableContent,
        trackId: Int,
        isDownloaded: Boolean
    ) {
        // Any casting and any local audio are stopped before the new title starts, and the play
        // event is reported before dispatch.
        requestStopCasting()
        context.sendBroadcast(intentForTerminateAudio())

        reportPlayEvent(
            playableContent = contentResponse,
            sampled = isDownloaded
        )

        when (contentResponse.kindName) {
            // Audio titles are handed to InnerPlayNonBingePassCoroutine on Main, together with
            // this manager, the content and the track index.
            KindName.MUSIC, KindName.AUDIOBOOK -> {
                CoroutineScope(Dispatchers.Main).launch {
                    InnerPlayNonBingePassCoroutine(this@DefaultPlaybackManager, contentResponse, trackId).execute()
                }
            }

            KindName.MOVIE, KindName.TELEVISION -> {
                handleVideoPlayback(
                    playableContent = contentResponse,
                    sampled = isDownloaded
                )
            }

            KindName.EBOOK, KindName.COMIC -> {
                // A book that is not downloaded and would use cellular data while the
                // wifi_downloads preference is on goes to onWifiOnlyDownloadsEnabled instead of
                // the reader.
                if (!isDownloaded &&
                    framework.userPreferencesDataStore.internalGetBooleanValueForColumn("wifi_downloads") &&
                    framework.networkManager.isConnectedToCellular()
                ) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onWifiOnlyDownloadsEnabled(contentResponse)
                    }
                } else {
                    try {
                        // The title must be flagged as playable as an ebook or a comic. Otherwise
                        // the throw leads to the generic error.
                        if (!(contentResponse.isPlayedAsEbook || contentResponse.isPlayedAsComic))
                            throw Exception()
                        val intent = Intent(context, BookReaderActivity::class.java)
                            .putExtra(
                                "EXTRA_CONTENT_ID",
                                contentResponse.contentId
                            )

                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onIntentToStartPlayback(intent)
                        }
                    } catch (e: Throwable) {
                        callbackWithPlaybackError()
                    }
                }
            }

            else -> {
                // Any other kind is reported and ends in the generic error.
                PlaybackErrorUtil.reportPlaybackError(
                    contentResponse.contentId,
                    null,
                    isDownloaded,
                    "Kind not set in playback manager"
                )
                callbackWithPlaybackError()
            }
        }
    }

    internal fun innerPlayAudioContent(
        contentResponse: PlayableContent,
        trackIndex: Int
    ) {
        // Extras stay null for track index -1, so the service chooses the track itself.
        var extras: Bundle? = null
        if (trackIndex != -1) {
            extras = Bundle().also {
                it.putInt("MEDIA_SESSION_EXTRA_TRACK_INDEX", trackIndex)
            }
        }

        // The callback is installed before the play command so the started broadcast cannot be
        // missed. On success, the foreground AudioService is started and the player intent is
        // passed on. On failure, the media browser is disconnected and the error is posted.
        audioServiceBroadcastReceiver.callback = { success ->
            if (success) {
                ContextCompat.startForegroundService(context, Intent(context, AudioService::class.java))
                callback?.onIntentToStartPlayback(
                    intentForAudioPlayer(context, contentResponse.kindName)
                )
            } else {
                MediaBrowserConnectionManager.instance.disconnect()
                callbackWithPlaybackError()
            }
        }

        // The controller is kept in the field so isPlaybackStarted can read its state. It relies
        // on the session token from MediaBrowserConnectionManager.
        mediaControllerCompat = MediaControllerCompat(
            context,
            MediaBrowserConnectionManager.instance.mediaSessionToken
        )
        // The sleep timer is disabled before the new title starts, and the title id is sent as the
        // media id string.
        mediaControllerCompat?.transportControls?.sendCustomAction("MEDIA_SESSION_COMMAND_DISABLE_SLEEP_TIMER", null)
        mediaControllerCompat?.transportControls?.playFromMediaId(contentResponse.titleId.toString(), extras)
    }

    fun callbackWithPlaybackError(
        error: String = ""
    ) {
        // Blank input, including text that is only whitespace, is replaced by the generic error
        // string.
        val playbackError = error.ifBlank {
            context.getString(R.string.generic_error)
        }
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onPlaybackError(playbackError)
        }
    }

    private suspend fun fetchPlayableContentFromWebServices(contentId: Long): PlayableContent? {
        try {
            if (Framework.instance.isNetworkAvailable()) {
                // webService must be a WebServiceImpl, because the cast throws for any other type.
                // Going offline throws on purpose to reach the null return.
                when (val response = (webService as WebServiceImpl).graphQLWebService.getContents(listOf(contentId))) {
                    is OkWithDataResponse<*> -> {
                        // Only the first item is used. An empty or null list gives null, and a
                        // non-OK response falls through to the null return.
                        return (response.data as List<*>?)?.get(0) as PlayableContent?
                    }
                }
            } else {
                throw Exception()
            }
        } catch (_: Throwable) {
            // do nothing, we will callback with an appropriate message at the end
        }

        return null
    }
}
