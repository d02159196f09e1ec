/*
 * Tracks the playback position of one content item and keeps a server playback session alive while
 * a player controller is attached. All runnables are posted to a Handler on a dedicated
 * HandlerThread, and results reach the controller through a main-thread Handler. When streaming,
 * AcquireSessionRunnable checks the session, picks a start position from the local and remote
 * records, then starts MaintainSessionRunnable, which saves the position every 12 s and re-checks
 * the session at most every 25 s. RestoreOfflinePositionRunnable and SaveOfflinePositionRunnable
 * do the same restore and periodic save without any session check. The loops reschedule themselves
 * only while callback is set, and stopSession cancels pending runs, writes a final position and
 * clears callback.
 */
package com.soldavo.android.service.playback

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import androidx.compose.runtime.internal.RememberEventDispatcher

import coil.ImageLoaders

import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.controller.VideoPlayerControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.LocalPlaybackPositionTableHelper
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.ResponseStatus

import io.branch.referral.ReferringUrlUtility

import java.net.HttpURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.internal.Symbol

import org.jsoup.nodes.`Element$1`

class PlaybackSessionManager(val contentId: Long, val downloaded: Boolean) {

    companion object {
        /**
         * Delay in milliseconds between successive runs of the maintain and save loops, and before
         * the first of each.
         */
        private const val UPDATE_TIME_INTERVAL = 12000L
        /**
         * Minimum gap in milliseconds between session checks; after a check, the next two 12 s
         * ticks (about 12 s and 24 s later) skip it, and roughly the third tick checks again.
         */
        private const val MIN_TIME_FOR_WS_CALL = 25000L
        /**
         * Player positions below this are reported as -1, so nothing is saved for the first 3 s of
         * playback.
         */
        private const val MIN_PLAYBACK_POSITION_MILLIS = 3000L
        /**
         * Sent in place of a real position both when acquiring the session and when the current
         * position is 0 s.
         */
        private const val CURRENT_VIDEO_STATE = -1
    }

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Controller that supplies the player and receives session events; setting it to null ends the
     * repeating loops at their next reschedule check.
     */
    var callback: VideoPlayerControllerImpl? = null

    val webService: RememberEventDispatcher = Framework.instance.webService

    /**
     * Each runnable is kept as a single instance so that clearBackgroundHandlerCallbacks can
     * remove exactly what was posted.
     */
    val acquireSessionRunnable = AcquireSessionRunnable()
    val maintainSessionRunnable = MaintainSessionRunnable()
    val restoreOfflinePositionRunnable = RestoreOfflinePositionRunnable()
    val saveOfflinePositionRunnable = SaveOfflinePositionRunnable()

    /**
     * timeOfLastWsCall comes from playbackPosition.timestamp which is set in
     * MaintainSessionRunnable, and stays -1 until a checkPlaybackSession call
     * made there has returned a response.
     */
    var timeOfLastWsCall = -1L

    /**
     * Local position store; the second argument passed to save is true whenever the position was
     * not uploaded or the network was unavailable.
     */
    val playbackPositionService: LocalPlaybackPositionTableHelper = Framework.instance.localPlaybackPositionTableHelper

    /**
     * Started in init before backgroundHandler is built, because an unstarted HandlerThread
     * returns a null looper.
     */
    val handlerThread: HandlerThread = HandlerThread("PlaybackSessionManager")
    val backgroundHandler: Handler

    init {
        ImageLoaders.getInstance()

        handlerThread.start()
        backgroundHandler = Handler(handlerThread.looper)
    }

    /**
     * Chooses a resume position and returns it in milliseconds: with both records the newer
     * timestamp wins, on equal timestamps the larger seconds wins, a single record is used as is,
     * and none gives 0. Example: local (timestamp 100, 40 s) and remote (timestamp 200, 30 s) give
     * 30 s, which returns 30000.
     */
    private fun resolvePlaybackPositionMillis(local: PlaybackPosition?, remote: PlaybackPosition?): Long {
        var seconds = 0

        when {
            local != null && remote != null      -> {
                if (remote.timestamp == local.timestamp) {
                    seconds = if (remote.seconds > local.seconds) remote.seconds else local.seconds
                } else {
                    seconds = if (remote.timestamp > local.timestamp) remote.seconds else local.seconds
                }
            }
            local != null -> seconds = local.seconds
            remote != null -> seconds = remote.seconds
        }

        return (seconds * 1000).toLong()
    }

    /**
     * Each removal has its own try, so a failure on one runnable still lets the others be removed.
     */
    fun clearBackgroundHandlerCallbacks() {
        try {
            backgroundHandler.removeCallbacks(acquireSessionRunnable)
        } catch (ignore: Throwable) {}

        try {
            backgroundHandler.removeCallbacks(maintainSessionRunnable)
        } catch (ignore: Throwable) {}

        try {
            backgroundHandler.removeCallbacks(restoreOfflinePositionRunnable)
        } catch (ignore: Throwable) {}

        try {
            backgroundHandler.removeCallbacks(saveOfflinePositionRunnable)
        } catch (ignore: Throwable) {}
    }

    /**
     * Returns whole seconds, or -1 when there is no controller, it is not initialized, or the
     * position is under 3 s; a position at or past a known duration counts as 0. Example: 125400
     * ms gives 125; a null player gives -1, which fails the 3 s test.
     */
    fun getPlaybackPositionInSeconds(): Long {
        var ret = -1L

        callback?.let { videoPlayerController ->
            var millis = videoPlayerController.player?.currentPosition ?: -1

            val duration = videoPlayerController.player?.duration ?: 0L

            // A missing player yields -1 here as well, because -1 is below the 3 s minimum.
            if (!videoPlayerController.initialized || millis < MIN_PLAYBACK_POSITION_MILLIS) {
                millis = -1
            } else if (duration > 0 && millis >= duration) {
                //consider this a reset
                millis = 0
            }

            if (millis != -1L) {
                ret = millis / 1000L
            }
        }

        return ret
    }

    /**
     * Returns the duration in whole seconds, or -1 when there is no controller or player, or when
     * the duration is zero or negative.
     */
    fun getDurationInSeconds(): Long {
        var ret = -1L

        callback?.let { videoPlayerController ->
            var millis = videoPlayerController.player?.duration ?: -1

            if (millis <= 0) {
                millis = -1
            }

            if (millis != -1L) {
                ret = millis / 1000L
            }
        }

        return ret
    }

    /**
     * Callbacks are cancelled first so that no pending runnable writes after this final save, and
     * the position is read before callback is cleared, since both getters read through callback.
     */
    fun stopSession() {
        clearBackgroundHandlerCallbacks()

        val playbackPositionInSeconds = getPlaybackPositionInSeconds()
        val durationInSeconds = getDurationInSeconds()

        if (playbackPositionInSeconds != -1L) {
            val playbackPosition = PlaybackPosition()
            playbackPosition.contentId = contentId
            playbackPosition.seconds = playbackPositionInSeconds.toInt()
            playbackPosition.timestamp = System.currentTimeMillis()
            if (durationInSeconds == -1L) {
                playbackPosition.percentComplete = 0
            } else {
                // Example: 90 s into a 360 s video gives 25; an unknown duration gives 0.
                playbackPosition.percentComplete = (playbackPositionInSeconds.toDouble() / durationInSeconds * 100).toInt()
            }

            // Runs detached on the IO dispatcher, and any failure is swallowed. The local save
            // still happens when the PUT throws or there is no network, and in that case the flag
            // is true.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val networkAvailable = Framework.instance.isNetworkAvailable()
                    var uploaded = false
                    if (networkAvailable) {
                        val sideEffects = webService.sideEffects as ReferringUrlUtility
                        try {
                            (sideEffects.prefHelper as `Element$1`).execute(
                                Request(
                                    Method.PUT,
                                    (sideEffects.urlQueryParameters as Symbol).setPlaybackPositionUrl(playbackPosition.contentId),
                                    null,
                                    mapOf("seconds" to playbackPosition.seconds.toString()),
                                    null,
                                    true,
                                    null,
                                    false,
                                    0,
                                    null,
                                    null,
                                    null
                                )
                            )
                            // Reached only if execute returns without throwing.
                            uploaded = true
                        } catch (ignore: Throwable) {}
                    }
                    playbackPositionService.save(playbackPosition, !uploaded)
                } catch (ignore: Throwable) {}
            }
        }

        // AcquireSessionRunnable then posts nothing, and the maintain and save loops stop at their
        // next reschedule check.
        callback = null
    }

    inner class MaintainSessionRunnable : Runnable {

        /**
         * One record per runnable, reused and overwritten on every tick.
         */
        val playbackPosition: PlaybackPosition = PlaybackPosition()

        init {
            playbackPosition.contentId = contentId
        }

        override fun run() {
            runBlocking {
                val playbackPositionInSeconds = getPlaybackPositionInSeconds()
                val durationInSeconds = getDurationInSeconds()

                // A -1 position skips saving and checking, but the loop still reschedules below.
                if (playbackPositionInSeconds > -1L) {
                    playbackPosition.timestamp = System.currentTimeMillis()
                    playbackPosition.seconds = playbackPositionInSeconds.toInt()

                    playbackPosition.percentComplete = if (durationInSeconds == -1L) {
                        0
                    } else {
                        (playbackPositionInSeconds.toDouble() / durationInSeconds * 100).toInt()
                    }

                    // The local save happens on every tick with a position, whether or not a
                    // session check is due.
                    playbackPositionService.save(
                        playbackPosition,
                        !Framework.instance.isNetworkAvailable()
                    )

                    // timeOfLastWsCall starts at -1, so the first tick with a position always
                    // checks.
                    if (playbackPosition.timestamp - timeOfLastWsCall >= MIN_TIME_FOR_WS_CALL) {
                        val networkAvailable = Framework.instance.isNetworkAvailable()

                        if (networkAvailable) {
                            val call: ServerResponse? = try {
                                val sideEffects = webService.sideEffects as ReferringUrlUtility
                                val pos = if (playbackPosition.seconds == 0) CURRENT_VIDEO_STATE else playbackPosition.seconds

                                val serverResponse = try {
                                    // Normalizes the reply to an OkWithDataResponse holding only
                                    // the seconds, or an ErrorResponse; a thrown call becomes a
                                    // default ErrorResponse.
                                    when (val response = sideEffects.checkPlaybackSession(pos, contentId, false)) {
                                        is OkWithDataResponse -> OkWithDataResponse(response.data.seconds)
                                        is ErrorResponse      -> ErrorResponse(
                                            response.status,
                                            response.errorMessage,
                                            errorResponseAction = response.errorResponseAction,
                                            isAppVersionError = response.isAppVersionError
                                        )
                                        else -> ErrorResponse()
                                    }
                                } catch (t: Throwable) {
                                    ErrorResponse()
                                }

                                // Maps the status to an HTTP code; any status other than the three
                                // listed becomes 400.
                                val status = when (serverResponse.status) {
                                    ResponseStatus.OK                   -> HttpURLConnection.HTTP_OK
                                    ResponseStatus.UNAUTHORIZED         -> HttpURLConnection.HTTP_UNAUTHORIZED
                                    ResponseStatus.PRECONDITION_FAILED  -> HttpURLConnection.HTTP_PRECON_FAILED
                                    else                                -> HttpURLConnection.HTTP_BAD_REQUEST
                                }

                                ServerResponse(status).apply {
                                    if (serverResponse is OkWithDataResponse) {
                                        data = serverResponse.data
                                    }
                                    if (serverResponse is ErrorResponse) {
                                        errorMessage = serverResponse.errorMessage
                                    }
                                }
                            } catch (ignore: Throwable) {
                                null
                            }

                            // A 401 or 412 returns without rescheduling, so the maintain loop ends
                            // here. A 412 passes the server message to the controller, while a 401
                            // passes null.
                            if (call != null && (call.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                                        || call.statusCode == HttpURLConnection.HTTP_PRECON_FAILED)) {
                                // The session was rejected; stop maintaining it and notify the player.
                                when (call.statusCode) {
                                    HttpURLConnection.HTTP_PRECON_FAILED -> {
                                        // Wrong device status.
                                        val message = call.errorMessage
                                        mainHandler.post {
                                            callback?.onPlaybackSessionFatalError(message)
                                        }
                                    }
                                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                        // Fatal exception
                                        mainHandler.post {
                                            callback?.onPlaybackSessionFatalError(null)
                                        }
                                    }
                                }

                                return@runBlocking
                            }

                            // Any other status, 400 included, counts as a completed check and
                            // delays the next one by 25 s; only an exception thrown outside the
                            // inner try leaves call null and lets the next tick retry.
                            if (call != null) {
                                timeOfLastWsCall = playbackPosition.timestamp
                            }
                        }
                    }
                }

                // Re-posts this same instance, which is the one clearBackgroundHandlerCallbacks
                // removes.
                if (callback != null) {
                    backgroundHandler.postDelayed(this@MaintainSessionRunnable, UPDATE_TIME_INTERVAL)
                }
            }
        }

    }

    /**
     * Periodic local save for downloaded playback: it has the same position and percent logic as
     * the maintain loop but makes no server calls.
     */
    inner class SaveOfflinePositionRunnable : Runnable {

        val playbackPosition: PlaybackPosition = PlaybackPosition()

        init {
            playbackPosition.contentId = contentId
        }

        override fun run() {
            runBlocking {
                val playbackPositionInSeconds = getPlaybackPositionInSeconds()
                val durationInSeconds = getDurationInSeconds()

                if (playbackPositionInSeconds > -1L) {
                    playbackPosition.timestamp = System.currentTimeMillis()
                    playbackPosition.seconds = playbackPositionInSeconds.toInt()

                    playbackPosition.percentComplete = if (durationInSeconds == -1L) {
                        0
                    } else {
                        (playbackPositionInSeconds.toDouble() / durationInSeconds * 100).toInt()
                    }

                    playbackPositionService.save(
                        playbackPosition,
                        !Framework.instance.isNetworkAvailable()
                    )
                }

                if (callback != null) {
                    backgroundHandler.postDelayed(saveOfflinePositionRunnable, UPDATE_TIME_INTERVAL)
                }
            }
        }

    }

    /**
     * Runs once at session start; it is not wrapped in try, so an exception from fetch or
     * checkPlaybackSession escapes run.
     */
    inner class AcquireSessionRunnable : Runnable {

        override fun run() {
            var errorMessage: String? = null
            var pos = 0L

            val localPosition = playbackPositionService.fetch(contentId)

            var sessionAcquired = true
            // The true flag and the CURRENT_VIDEO_STATE position mark this as the initial acquire
            // request.
            val response = (webService.sideEffects as ReferringUrlUtility).checkPlaybackSession(CURRENT_VIDEO_STATE, contentId, true)
            if (response is OkWithDataResponse) {
                pos = resolvePlaybackPositionMillis(localPosition, response.data)
            } else {
                val status = response.status
                // Only 401 and 412 refuse the session; other errors still acquire it and start at
                // position 0.
                if (status == ResponseStatus.UNAUTHORIZED || status == ResponseStatus.PRECONDITION_FAILED) {
                    sessionAcquired = false
                }
                // Only a precondition failure carries a message meant for the user.
                errorMessage = if (status == ResponseStatus.PRECONDITION_FAILED && response is ErrorResponse
                    && !response.errorMessage.isBlank()) {
                    response.errorMessage
                } else {
                    null
                }
            }

            // With no controller attached, nothing is posted and the maintain loop never starts.
            callback?.let { videoPlayerController ->
                if (sessionAcquired) {
                    mainHandler.post {
                        videoPlayerController.onPlaybackSessionAcquired(pos)
                    }
                    // The first maintain tick runs 12 s after acquisition.
                    backgroundHandler.postDelayed(maintainSessionRunnable, UPDATE_TIME_INTERVAL)
                } else {
                    mainHandler.post {
                        videoPlayerController.onPlaybackSessionFatalError(errorMessage)
                    }
                }
            }
        }

    }

    /**
     * Restores the resume position for downloaded playback; the remote record is fetched only when
     * the network is available.
     */
    inner class RestoreOfflinePositionRunnable : Runnable {

        override fun run() {
            runBlocking {
                var pos = 0L

                try {
                    val localPosition = playbackPositionService.fetch(contentId)

                    var remotePosition: PlaybackPosition? = null
                    if (Framework.instance.isNetworkAvailable()) {
                        val response = webService.getPlaybackPosition(contentId)
                        if (response is OkWithDataResponse) {
                            remotePosition = response.data
                        }
                    }

                    // Any exception above leaves pos at 0, but the controller is still notified
                    // and the save loop still starts.
                    pos = resolvePlaybackPositionMillis(localPosition, remotePosition)
                } catch (ignore: Throwable) {
                }

                mainHandler.post {
                    callback?.onOfflineResumePlaybackRestored(pos)
                }

                // Posted even if callback is null; SaveOfflinePositionRunnable then saves once at
                // most and does not reschedule.
                backgroundHandler.postDelayed(saveOfflinePositionRunnable, UPDATE_TIME_INTERVAL)
            }
        }

    }

}
