/*
 * Routes playback between this device and a Google Cast receiver. When a cast session with a media
 * client exists, video is prepared through DashLicenseManager, which calls back onPrepared; the
 * saved position is then fetched, and startPlayback loads a DASH stream with license data onto the
 * receiver. Otherwise the DefaultPlaybackManager behaviour is used. The CastContext is looked up
 * at construction and again in registerPlaybackCallback, which also attaches this object as cast
 * state listener along with the inner session listener; unregisterPlaybackCallback detaches both.
 * Cast and session events become connect, disconnect and failure calls on the registered callback.
 */
package com.soldavo.android.playback

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.common.images.WebImage
import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.dash.DashLicenseManager
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.dash.createDashPlaybackDataForVideo
import com.soldavo.android.dash.getStreamingDashManifestUrl
import com.soldavo.android.util.getSafeCastContext

import com.soldavo.android.google.video.chromecast.CastSessionListener
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class GooglePlaybackManager(private val webService: WebService) : DefaultPlaybackManager(webService = webService), DashLicenseManager.Callback, CastStateListener {

    private val context: Context = Framework.applicationContext
    private val castSessionListener: HooplaCastSessionListener = HooplaCastSessionListener(context)
    /**
     * Null when no cast context could be obtained; every cast query then takes its null or default
     * branch, and isCastEnabled reports false.
     */
    private var castContext: CastContext? = context.getSafeCastContext()

    /**
     * Gives the callback the current cast state once, from registerPlaybackCallback. It reports
     * connected only if the session's media client has a media session, otherwise disconnected,
     * passing the device name or an empty string in both cases.
     */
    private fun determineCastingState() {
        val remoteMediaClient = castContext?.sessionManager
            ?.currentCastSession
            ?.remoteMediaClient
        val castDeviceNameOrEmpty = getCastDeviceNameOrEmpty()
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            callback?.onConnectedToRemoteDevice(isPlaybackStarted(), castDeviceNameOrEmpty)
        } else {
            callback?.onDisconnectedFromRemoteDevice(castDeviceNameOrEmpty)
        }
    }

    /**
     * Empty string when the context, session, device or name is missing.
     */
    private fun getCastDeviceNameOrEmpty(): String {
        return castContext?.sessionManager
            ?.currentCastSession
            ?.castDevice
            ?.friendlyName ?: ""
    }

    /**
     * Reads back the contentId string that startPlayback stored in the loaded media's metadata; -1
     * when any link of the chain is null or the key is absent.
     */
    override fun getContentId(): Long {
        return castContext?.sessionManager
            ?.currentCastSession
            ?.remoteMediaClient
            ?.mediaInfo
            ?.metadata
            ?.getString("contentId")?.toLong() ?: -1
    }

    /**
     * Same lookup as getContentId for the kindId key, with -1 when absent.
     */
    override fun getKindId(): Long {
        return castContext?.sessionManager
            ?.currentCastSession
            ?.remoteMediaClient
            ?.mediaInfo
            ?.metadata
            ?.getString("kindId")?.toLong() ?: -1
    }

    /**
     * Only movies and television count as video, and only these switch getUserAgentPostfix and
     * isDownloaded to their cast-specific results.
     */
    private fun isVideo(kindName: KindName): Boolean {
        return kindName === KindName.MOVIE || kindName === KindName.TELEVISION
    }

    /**
     * Builds and loads the cast request; without a media client it reports an error and returns.
     * The callback gets an intent for ChromecastPlayerActivity right after load is issued, without
     * waiting for the load result.
     */
    fun startPlayback(dashPlaybackData: DashPlaybackData) {
        val remoteMediaClient = castContext?.sessionManager
            ?.currentCastSession
            ?.remoteMediaClient

        if (remoteMediaClient == null) {
            onError()
            return
        }

        val framework = Framework.instance
        val patronAuthToken = framework.user.authToken
        // The stored kids mode flag is sent in its string form.
        val kidsMode = framework
            .userPreferencesDataStore
            .internalGetBooleanValueForColumn("kids_mode").toString()

        // License request data nested under the drmtoday key of customData, built from patronId,
        // circId, assetId and dashAuthToken of the prepared data.
        val drmToday = JSONObject()
        drmToday.put("userId", dashPlaybackData.patronId)
        drmToday.put("sessionId", dashPlaybackData.circId)
        drmToday.put("merchant", "YOUR_DRMTODAY_MERCHANT")
        drmToday.put("assetId", dashPlaybackData.assetId)
        drmToday.put("authToken", dashPlaybackData.dashAuthToken)
        drmToday.put("environment", "PRODUCTION")
        val customData = JSONObject()
        customData.put("drmtoday", drmToday)
        customData.put("drmProtected", true)
        customData.put("preferredAudioLanguage", "en")
        customData.put("preferredTextLanguage", "en")

        // Besides the title and cover image, ids and the patron's auth token are stored as
        // strings; getContentId and getKindId parse contentId and kindId back from here.
        val mediaMetadata = MediaMetadata()
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, dashPlaybackData.title)
        mediaMetadata.addImage(WebImage(Uri.parse(dashPlaybackData.coverArtUrl)))
        mediaMetadata.putString("coverArt", dashPlaybackData.coverArtUrl)
        mediaMetadata.putString("titleId", dashPlaybackData.titleId)
        mediaMetadata.putString("contentId", dashPlaybackData.contentId.toString())
        mediaMetadata.putString("patronId", dashPlaybackData.patronId)
        mediaMetadata.putString("patronAuthToken", patronAuthToken)
        mediaMetadata.putString("senderApp", "ANDROID")
        mediaMetadata.putString("kidsMode", kidsMode)
        mediaMetadata.putString("kindId", dashPlaybackData.kindId.toString())

        val mediaInfo = MediaInfo.Builder(getStreamingDashManifestUrl(dashPlaybackData.mediaKey))
            .setContentType("application/dash+xml")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(mediaMetadata)
            .setCustomData(customData)
            .build()

        // Autoplay at normal rate from the position set in onPrepared; for example, 90 saved
        // seconds arrive here as 90000 ms.
        val mediaLoadOptions = MediaLoadOptions.Builder()
            .setAutoplay(true)
            .setPlayPosition(dashPlaybackData.currentPositionMillis)
            .setPlaybackRate(1.0)
            .build()

        remoteMediaClient.load(mediaInfo, mediaLoadOptions)

        callback?.onIntentToStartPlayback(Intent(context, ChromecastPlayerActivity::class.java))
    }

    /**
     * On a connected cast session, video gets the /Chromecast postfix and everything else uses the
     * parent value. The check runs on the main thread, where the cast framework's session state is
     * read.
     */
    override suspend fun getUserAgentPostfix(kindName: KindName): String? {
        return withContext(Dispatchers.Main) {
            if (isRemoteDeviceConnected() && isVideo(kindName)) {
                "/Chromecast"
            } else {
                super.getUserAgentPostfix(kindName)
            }
        }
    }

    /**
     * Stops any media already on the receiver, then chooses the route. Casting is used only with a
     * session, a cast device and network; otherwise the parent handles playback locally. Failures
     * of the stop call are ignored, so the decision still runs. On the cast route,
     * DashLicenseManager prepares the data and later calls onPrepared on this object.
     */
    override suspend fun handleVideoPlayback(playableContent: PlayableContent, useCurrentTimeOffset: Boolean) {
        val couldNotConnectToChromecast = withContext(CoroutineScope(Dispatchers.Main).coroutineContext) {
            val currentCastSession = castContext?.sessionManager?.currentCastSession

            if (currentCastSession != null) {
                try {
                    currentCastSession.remoteMediaClient?.stop()
                } catch (t: Throwable) {}
            }

            currentCastSession == null || currentCastSession.castDevice == null || !Framework.instance.isNetworkAvailable()
        }

        if (!couldNotConnectToChromecast) {
            val dashLicenseManager = DashLicenseManager(get<WebService>(WebService::class.java))
            val dashPlaybackData = createDashPlaybackDataForVideo(playableContent, useCurrentTimeOffset)
            dashLicenseManager.prepareForChromecastPlayback(dashPlaybackData, this)
        } else {
            super.handleVideoPlayback(playableContent, useCurrentTimeOffset)
        }
    }

    /**
     * True whenever a CastContext was obtained, even if no device is connected.
     */
    override fun isCastEnabled(): Boolean {
        return castContext != null
    }

    /**
     * During a cast session, video always reports not downloaded; other kinds, or no session,
     * defer to the parent.
     */
    override suspend fun isDownloaded(playableContent: PlayableContent): Boolean {
        return withContext(Dispatchers.Main) {
            if (isRemoteDeviceConnected() && isVideo(playableContent.kindName)) {
                false
            } else {
                super.isDownloaded(playableContent)
            }
        }
    }

    /**
     * Started means the receiver is playing or paused, or the parent reports that local playback
     * has started. The local variable holds the remote media client despite its name.
     */
    override fun isPlaybackStarted(): Boolean {
        val sessionManager = castContext
            ?.sessionManager
            ?.currentCastSession
            ?.remoteMediaClient

        return sessionManager != null && sessionManager.isPlaying ||
                sessionManager != null && sessionManager.isPaused ||
                super.isPlaybackStarted()
    }

    /**
     * Requires both a remote media client and network, so a session left open while offline counts
     * as not connected.
     */
    override suspend fun isRemoteDeviceConnected(): Boolean {
        return castContext
            ?.sessionManager
            ?.currentCastSession
            ?.remoteMediaClient != null && Framework.instance.isNetworkAvailable()
    }

    /**
     * Any state other than no devices available, such as connecting or connected, asks the
     * callback for its introduction on the main thread; this can happen on each state change.
     */
    override fun onCastStateChanged(newState: Int) {
        if (newState != CastState.NO_DEVICES_AVAILABLE) {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onRequestIntroduction()
            }
        }
    }

    /**
     * Reports the message, or an empty string for null, and then the failed start, in that order
     * on the main thread.
     */
    override fun onError(error: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            callbackWithPlaybackError(error ?: "")
            callback?.onInitiatePlaybackFailed()
        }
    }

    /**
     * After the parent's logout handling, the session is ended with stopCasting true, which also
     * stops media on the receiver.
     */
    override fun onLogout() {
        super.onLogout()
        castContext?.sessionManager?.endCurrentSession(true)
    }

    /**
     * Fetches the saved playback position from the server, then starts playback on the cast device.
     */
    override fun onPrepared(data: DashPlaybackData) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The server position is in seconds; for example, 125 becomes 125000 ms. Any
                // failure, including a response that does not match the casts, makes playback
                // start from 0.
                val response = (webService as WebServiceImpl).getPlaybackPosition(data.contentId) as OkWithDataResponse<PlaybackPosition>
                data.currentPositionMillis = response.data.seconds.toInt() * 1000L
            } catch (e: Throwable) {
                data.currentPositionMillis = 0
            } finally {
                // Runs whether or not the fetch succeeded, so playback always starts, and it moves
                // to the main thread for the cast calls.
                CoroutineScope(Dispatchers.Main).launch {
                    startPlayback(data)
                }
            }
        }
    }

    /**
     * Stops casting when the returned title is the one loaded on the receiver, matched on content
     * id. A null id never matches, and with no session getContentId gives -1.
     */
    override fun onTitleReturned(content: Content) {
        super.onTitleReturned(content)

        val contentId = getContentId()
        val id = content.id
        if (id != null && contentId == id) {
            requestStopCasting()
        }
    }

    /**
     * License preparation receives a copy with dashAuthToken and password blanked, so the caller's
     * object stays unchanged; DashLicenseManager then calls onPrepared.
     */
    override fun playOnRemoteDevice(playbackData: DashPlaybackData) {
        val copyOfPlaybackData = playbackData.copy(dashAuthToken = "", password = "")

        val dashLicenseManager = DashLicenseManager(get<WebService>(WebService::class.java))
        dashLicenseManager.prepareForChromecastPlayback(copyOfPlaybackData, this)
    }

    /**
     * Registration looks up the cast context again, since construction may have obtained none, and
     * attaches both listeners. A failure in one step is ignored so the next still runs.
     * determineCastingState then gives the new callback the current state right away.
     */
    override fun registerPlaybackCallback(callback: PlaybackManager.Callback) {
        super.registerPlaybackCallback(callback)

        try { castContext = context.getSafeCastContext() } catch (t: Throwable) {}
        try { castContext?.addCastStateListener(this) } catch (t: Throwable) {}
        try { castContext?.sessionManager?.addSessionManagerListener(castSessionListener, CastSession::class.java) } catch (t: Throwable) {}

        determineCastingState()
    }

    /**
     * Runs on the main thread. The disconnect callback fires only when media was actually playing
     * or paused, and any exception from the client is swallowed.
     */
    override fun requestStopCasting() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val currentCastSession = castContext?.sessionManager?.currentCastSession
                val sessionManager = currentCastSession?.remoteMediaClient

                // A playing or paused session is stopped and reported.
                if (sessionManager != null && (sessionManager.isPlaying || sessionManager.isPaused)) {
                    sessionManager.pause()
                    sessionManager.stop()
                    callback?.onDisconnectedFromRemoteDevice(getCastDeviceNameOrEmpty())
                }
            } catch (t: Throwable) {}
        }
    }

    /**
     * Detaches the listeners added in registerPlaybackCallback; the cast context itself is kept.
     */
    override fun unregisterPlaybackCallback() {
        super.unregisterPlaybackCallback()

        try { castContext?.removeCastStateListener(this) } catch (t: Throwable) {}
        try { castContext?.sessionManager?.removeSessionManagerListener(castSessionListener, CastSession::class.java) } catch (t: Throwable) {}
    }

    /**
     * Same check for the PlayableContent overload, whose contentId is compared directly with the
     * id from the cast metadata.
     */
    override fun onTitleReturned(content: PlayableContent) {
        super.onTitleReturned(content)
        if (getContentId() == content.contentId) {
            requestStopCasting()
        }
    }

    /**
     * Forwards cast session events to the outer manager's callback as it stands at each event.
     */
    inner class HooplaCastSessionListener(context: Context) : CastSessionListener(context) {

        /**
         * A paused session is reported to the callback as a disconnect.
         */
        override fun onCastSessionPaused() {
            callback?.onDisconnectedFromRemoteDevice(getCastDeviceNameOrEmpty())
        }

        override fun onCastSessionResumed(castDevice: CastDevice) {
            callback?.onConnectedToRemoteDevice(isPlaybackStarted(), getCastDeviceNameOrEmpty())
        }

        override fun onConnected() {
            callback?.onConnectedToRemoteDevice(isPlaybackStarted(), getCastDeviceNameOrEmpty())
        }

        override fun onConnecting(deviceName: String?) {
            // A null or blank device name is passed on as an empty string.
            callback?.onConnectingToRemoteDevice(if (deviceName.isNullOrBlank()) "" else deviceName)
        }

        override fun onConnectionFailed() {
            // No failure detail is forwarded; the device name is always empty.
            callback?.onConnectionToRemoteDeviceFailed("")
        }

    }

}
