/*
 * Tracks one content item's playback position and keeps its server playback session alive while a
 * controller is attached. Two runnable classes serve both modes through an offline flag:
 * AcquireSessionRunnable restores a start position (and, online, checks the session), and
 * MaintainSessionRunnable saves the position every 12 s and, online, re-checks the session at most
 * every 25 s. Work runs on a HandlerThread-backed Handler, and controller callbacks go through the
 * main-thread Handler. The loops reschedule only while callback is set, and stopSession cancels
 * them, writes a final position and clears callback. Playback calls use the injected WebService
 * cast to WebServiceImpl.
 */
package com.soldavo.android.service.playback

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.controller.VideoPlayerControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class PlaybackSessionManager(
    val contentId: Long,
    val downloaded: Boolean,
    private val webService: WebService,
) {

    companion object {
        /**
         * Used as the tick delay for both loops; INTERVAL + 13000 gives the 25 s minimum gap
         * between session checks.
         */
        private const val INTERVAL = 12000L
    }

    init {
        FrameworkServiceFactory.getInstance()
    }

    private val playbackPositionService = Framework.instance.localPlaybackPositionTableHelper

    var callback: VideoPlayerControllerImpl? = null

    /**
     * Starts at -1, so the first maintain tick with a position always checks the session.
     */
    private var timeOfLastWsCall = -1L

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Initializers and init blocks run in declaration order, so this init must stay between
     * handlerThread and backgroundHandler; otherwise looper would be read from an unstarted
     * thread.
     */
    val handlerThread = HandlerThread("PlaybackSessionManager")
    init {
        handlerThread.start()
    }
    val backgroundHandler = Handler(handlerThread.looper)

    /**
     * Four fixed instances; the offline flag selects the behaviour, and the same instances are
     * removed in clearBackgroundHandlerCallbacks.
     */
    val acquireSessionRunnable = AcquireSessionRunnable(this, false)
    val maintainSessionRunnable = MaintainSessionRunnable(this, false)

    val restoreOfflinePositionRunnable = AcquireSessionRunnable(this, true)
    val saveOfflinePositionRunnable = MaintainSessionRunnable(this, true)

    /**
     * Each removal has its own try, so one failure does not block the rest.
     */
    fun clearBackgroundHandlerCallbacks() {
        with(backgroundHandler) {
            try {
                removeCallbacks(acquireSessionRunnable)
            } catch (_: Throwable) {
            }
            try {
                removeCallbacks(maintainSessionRunnable)
            } catch (_: Throwable) {
            }
            try {
                removeCallbacks(restoreOfflinePositionRunnable)
            } catch (_: Throwable) {
            }
            try {
                removeCallbacks(saveOfflinePositionRunnable)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Returns -1 when there is no callback or it reports -1, otherwise truncated seconds; for
     * example, 5999 ms gives 5.
     */
    private fun getDurationInSeconds(): Long {
        val playbackDuration = callback?.getDurationInMillis() ?: -1L
        return if (playbackDuration != -1L) playbackDuration / 1000 else -1L
    }

    /**
     * Returns -1 when no callback is attached or the controller reports -1; for example, 125400 ms
     * gives 125.
     */
    private fun getPlaybackPositionInSeconds(): Long {
        val playbackPosition = callback?.getPlaybackPositionMillis() ?: -1L
        return if (playbackPosition != -1L) playbackPosition / 1000 else -1L
    }

    /**
     * Pending runs are cancelled before the final position is read, and the position is read
     * before callback is cleared, because both getters read through callback.
     */
    fun stopSession() {
        clearBackgroundHandlerCallbacks()

        val playbackPositionInSeconds = getPlaybackPositionInSeconds()
        val playbackDurationInSeconds = getDurationInSeconds()

        if (playbackPositionInSeconds != -1L) {
            val playbackPosition = PlaybackPosition().apply {
                contentId = this@PlaybackSessionManager.contentId
                seconds = playbackPositionInSeconds.toInt()
                timestamp = System.currentTimeMillis()
                // Example: 90 s of a 360 s video gives 25; an unknown duration gives 0.
                percentComplete = if (playbackDurationInSeconds == -1L) 0 else ((playbackPositionInSeconds.toDouble() / playbackDurationInSeconds.toDouble()) * 100).toInt()
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The local save uses true only when there is no network; with a network it
                    // uses false even if the upload below threw.
                    val saveLocally = if (Framework.instance.isNetworkAvailable()) { // if isNetworkAvailable throws an error, abort the save
                        val contentId = playbackPosition.contentId!!
                        val seconds = playbackPosition.seconds!!
                        val playbackWebService = (webService as WebServiceImpl).playbackWebService
                        // a failed request still counts as sent
                        try {
                            playbackWebService.setPlaybackPosition(contentId, seconds)
                        } catch (_: Throwable) {
                        }
                        false
                    } else {
                        true
                    }
                    // The save runs after the upload attempt, inside the outer try, so a throw
                    // from the network check skips the save too.
                    playbackPositionService.save(playbackPosition, saveLocally)
                } catch (_: Throwable) {
                }
            }
        }

        // Once callback is null, the repeating runnables stop at their next reschedule check.
        callback = null
    }

    class AcquireSessionRunnable(
        private val manager: PlaybackSessionManager,
        private val offline: Boolean,
    ) : Runnable {
        override fun run() {
            // The offline variant only restores a resume position: the local record, plus the
            // remote one when the network is available.
            if (offline) {
                runBlocking {
                    var positionToKeepMillis = 0L
                    try {
                        val offlinePlaybackPosition = manager.playbackPositionService.fetch(manager.contentId)

                        var remotePlaybackPosition: PlaybackPosition? = null
                        if (Framework.instance.isNetworkAvailable()) {
                            val response = manager.webService.getPlaybackPosition(manager.contentId)
                            if (response is OkWithDataResponse<*>) {
                                remotePlaybackPosition = response.data as PlaybackPosition
                            }
                        }

                        // The newer timestamp wins, and on equal timestamps the larger seconds
                        // wins. Example: offline (timestamp 500, 80 s) and remote (timestamp 500,
                        // 95 s) keep 95 s, which becomes 95000 ms.
                        val positionToKeep = if (offlinePlaybackPosition != null && remotePlaybackPosition != null) {
                            if (remotePlaybackPosition.timestamp == offlinePlaybackPosition.timestamp) {
                                if (remotePlaybackPosition.seconds!! > offlinePlaybackPosition.seconds!!) remotePlaybackPosition.seconds!! else offlinePlaybackPosition.seconds!!
                            } else if (remotePlaybackPosition.timestamp!! > offlinePlaybackPosition.timestamp!!) {
                                remotePlaybackPosition.seconds!!
                            } else {
                                offlinePlaybackPosition.seconds!!
                            }
                        } else if (offlinePlaybackPosition != null) {
                            offlinePlaybackPosition.seconds!!
                        } else if (remotePlaybackPosition != null) {
                            remotePlaybackPosition.seconds!!
                        } else {
                            0
                        }
                        positionToKeepMillis = (positionToKeep * 1000).toLong()
                    } catch (_: Throwable) {
                    }

                    // Posted even when an exception above left the position at 0.
                    manager.mainHandler.post { manager.callback?.restorePlaybackPosition(positionToKeepMillis) }
                    // The save loop starts 12 s later whether or not a controller is attached.
                    manager.backgroundHandler.postDelayed(manager.saveOfflinePositionRunnable, INTERVAL)
                }
            } else try {
                val message: String?
                val restorePosition: Boolean
                val positionToKeepMillis: Long

                // load the local position
                val playbackPositionLocal =
                    manager.playbackPositionService.fetch(manager.contentId)

                // -1 as the position with true marks the initial acquire request.
                val response = (manager.webService as WebServiceImpl).playbackWebService.checkPlaybackSession(manager.contentId, -1, true)
                if (response is OkWithDataResponse<*>) {
                    message = null
                    restorePosition = true

                    // A null data record falls back to the local seconds, or 0 when there is none.
                    val playbackPositionRemote = response.data as PlaybackPosition?

                    val playbackPositionToKeep =
                        if (playbackPositionLocal == null || playbackPositionRemote == null) {
                            if (playbackPositionLocal != null) {
                                playbackPositionLocal.seconds!!
                            } else if (playbackPositionRemote != null) {
                                playbackPositionRemote.seconds!!
                            } else {
                                0
                            }
                        } else {
                            if (playbackPositionRemote.timestamp == playbackPositionLocal.timestamp) {
                                if (playbackPositionRemote.seconds!! > playbackPositionLocal.seconds!!) playbackPositionRemote.seconds!! else playbackPositionLocal.seconds!!
                            } else if (playbackPositionRemote.timestamp!! > playbackPositionLocal.timestamp!!) {
                                playbackPositionRemote.seconds!!
                            } else {
                                playbackPositionLocal.seconds!!
                            }
                        }

                    positionToKeepMillis = (playbackPositionToKeep * 1000).toLong()
                } else if ((response as GenericResponse).status == ResponseStatus.UNAUTHORIZED) {
                    message = null
                    restorePosition = false
                    positionToKeepMillis = 0L
                } else {
                    val aMessage =
                        if (response.status == ResponseStatus.PRECONDITION_FAILED && response is ErrorResponse) {
                            if (response.errorMessage.isNotBlank()) {
                                response.errorMessage
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    message = aMessage
                    // other errors still continue the session
                    restorePosition = response.status != ResponseStatus.PRECONDITION_FAILED
                    positionToKeepMillis = 0L
                }
                // Read once, so that both posted lambdas use this controller even if stopSession
                // clears the field before they run.
                val callback = manager.callback
                if (callback != null) {
                    if (restorePosition) {
                        manager.mainHandler.post { callback.restorePlaybackPosition(positionToKeepMillis) }
                        manager.backgroundHandler.postDelayed(manager.maintainSessionRunnable, INTERVAL)
                    } else {
                        manager.mainHandler.post { callback.sessionError(message) }
                    }
                }
            } catch (_: Throwable) {
            }
        }
    }

    class MaintainSessionRunnable(
        private val manager: PlaybackSessionManager,
        private val offline: Boolean,
    ) : Runnable {

        /**
         * One record per runnable instance, reused on every tick.
         */
        private val playbackPosition = PlaybackPosition().apply {
            contentId = manager.contentId
        }

        override fun run() {
            // The offline variant saves locally on each tick and never contacts the session
            // service.
            if (offline) {
                runBlocking {
                    val playbackPositionInSeconds = manager.getPlaybackPositionInSeconds()
                    val playbackDurationInSeconds = manager.getDurationInSeconds()

                    if (playbackPositionInSeconds > -1) {
                        playbackPosition.timestamp = System.currentTimeMillis()
                        playbackPosition.seconds = playbackPositionInSeconds.toInt()
                        playbackPosition.percentComplete =
                            if (playbackDurationInSeconds == -1L) 0 else ((playbackPositionInSeconds.toDouble() / playbackDurationInSeconds.toDouble()) * 100).toInt()

                        val saveLocally = !Framework.instance.isNetworkAvailable()
                        manager.playbackPositionService.save(playbackPosition, saveLocally)
                    }

                    if (manager.callback != null) {
                        manager.backgroundHandler.postDelayed(manager.saveOfflinePositionRunnable, INTERVAL)
                    }
                }
            } else {
                runBlocking {
                    val playbackPositionInSeconds = manager.getPlaybackPositionInSeconds()
                    val playbackDurationInSeconds = manager.getDurationInSeconds()

                    if (playbackPositionInSeconds > -1) {
                        playbackPosition.timestamp = System.currentTimeMillis()
                        playbackPosition.seconds = playbackPositionInSeconds.toInt()
                        playbackPosition.percentComplete =
                            if (playbackDurationInSeconds == -1L) 0 else ((playbackPositionInSeconds.toDouble() / playbackDurationInSeconds.toDouble()) * 100).toInt()

                        val networkAvailable = Framework.instance.isNetworkAvailable()
                        manager.playbackPositionService.save(playbackPosition, !networkAvailable)

                        // A check is due only when at least 25 s have passed since the last
                        // recorded check and the network, queried again here, is available.
                        if (playbackPosition.timestamp!! - manager.timeOfLastWsCall >= INTERVAL + 13000L && Framework.instance.isNetworkAvailable()) {
                            val response = try {
                                val response = (manager.webService as WebServiceImpl).playbackWebService.checkPlaybackSession(
                                    manager.contentId,
                                    if (playbackPosition.seconds!! == 0) -1 else playbackPosition.seconds!!,
                                    false
                                )
                                if (response is OkWithDataResponse<*>) {
                                    // Keeps only the seconds from the returned record.
                                    OkWithDataResponse((response.data as PlaybackPosition).seconds)
                                } else if (response is ErrorResponse) {
                                    ErrorResponse(
                                        response.status,
                                        response.errorMessage,
                                        "",
                                        "",
                                        response.errorResponseAction,
                                        response.isAppVersionError
                                    )
                                } else {
                                    ErrorResponse()
                                }
                            } catch (t: Throwable) {
                                // Any exception becomes a default ErrorResponse and is then
                                // handled by its status like any other reply.
                                ErrorResponse()
                            }

                            val message: String?

                            when (response.status) {
                                ResponseStatus.UNAUTHORIZED -> {
                                    message = null
                                }
                                ResponseStatus.PRECONDITION_FAILED -> {
                                    // Null if the reply is not an ErrorResponse.
                                    message = (response as? ErrorResponse)?.errorMessage
                                }
                                else -> {
                                    manager.timeOfLastWsCall = playbackPosition.timestamp!!
                                    if (manager.callback != null) {
                                        manager.backgroundHandler.postDelayed(manager.maintainSessionRunnable, INTERVAL)
                                    }
                                    return@runBlocking
                                }
                            }

                            // the session is lost, so it is not rescheduled
                            manager.mainHandler.post { manager.callback?.outOfSync(message) }
                            return@runBlocking
                        }
                    }

                    // Reached when there is no position yet or no check is due.
                    if (manager.callback != null) {
                        manager.backgroundHandler.postDelayed(manager.maintainSessionRunnable, INTERVAL)
                    }
                }
            }
        }

    }

}
