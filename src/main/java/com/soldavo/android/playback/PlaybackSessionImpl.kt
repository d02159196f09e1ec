/*
 * Runs a playback session for one content item: start stores the callback and launches a coroutine
 * that first acquires the session and then loops every 13.5 seconds while a callback is attached.
 * Acquisition works out a starting position from the local table and, when reachable, the server,
 * and reports it in milliseconds on the main thread. Each tick saves the position locally, checks
 * the server session, or both, depending on downloaded and maintainPosition. stop clears the
 * callback, cancels the job and saves the final position in a separate coroutine. Any loop failure
 * other than cancellation ends the session through onSessionError on the main thread.
 */
package com.soldavo.android.playback

import com.soldavo.android.R
import com.soldavo.android.bean.PlaybackPosition
import java.util.concurrent.CancellationException
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every server call casts webService to WebServiceImpl, so any other WebService implementation
 * fails there with ClassCastException.
 */
class PlaybackSessionImpl(
    private val contentId: Long,
    private val downloaded: Boolean,
    private val maintainPosition: Boolean,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val webService: WebService
) : PlaybackSession {

    /**
     * Read by the worker coroutine as the loop condition and written by start and stop, so null
     * means no session is attached.
     */
    private var callback: PlaybackSession.Callback? = null

    private var job: Job? = null

    private val framework = Framework.instance
    private val playbackPositionService = framework.localPlaybackPositionTableHelper
    /**
     * Replaced with a fresh instance carrying contentId at acquisition, then mutated in place by
     * each local save.
     */
    private var position = PlaybackPosition()
    /**
     * Wall-clock milliseconds of the last successful server check; -1 until acquisition sets it,
     * after which it gates checks to one per 25 seconds.
     */
    private var lastCheckTimestampMillis: Long = -1

    override fun start(callback: PlaybackSession.Callback) {
        this.callback = callback
        job = innerStartSession()
    }

    override fun stop(currentPositionMillis: Long, durationMillis: Long) {
        this.callback = null
        innerCancelJob()
        // Runs even if start was never called, as long as the given position is valid.
        saveFinalPosition(currentPositionMillis, durationMillis)
    }

    private fun innerCancelJob() {
        try {
            job?.cancel()
        } catch (e: Throwable) {
            // eat
        }
        job = null
    }

    private fun innerStartSession(): Job {
        // A new scope that is not tied to any lifecycle; only the returned Job cancels it.
        return CoroutineScope(dispatcher).launch {
            try {
                acquirePlaybackSession()
                // Set after acquisition, so the first periodic server check waits at least 25
                // seconds: with 13.5 s ticks it happens on the second tick, at 27 s.
                lastCheckTimestampMillis = System.currentTimeMillis()
                position = PlaybackPosition().apply {
                    this.contentId = this@PlaybackSessionImpl.contentId
                }
                // keep the session going every 13.5 seconds while a callback is attached
                while (callback != null) {
                    // delay is a cancellation point, so the cancel from stop surfaces here as
                    // CancellationException and is caught below.
                    delay(13500L)
                    // Snapshot, because stop can null the field between the loop check and its
                    // use.
                    val currentCallback = callback
                    if (currentCallback != null) {
                        // maintainPosition with downloaded saves locally only; maintainPosition
                        // while streaming saves locally and then checks the server; streaming
                        // without maintainPosition only checks validity; downloaded without
                        // maintainPosition does nothing each tick.
                        if (maintainPosition) {
                            if (downloaded) {
                                savePositionLocally(currentCallback)
                            } else {
                                maintainStreamingSession(currentCallback)
                            }
                        } else {
                            if (!downloaded) {
                                checkPlaybackSessionValidity()
                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                // eat
            } catch (t: Throwable) {
                // Only PlaybackSessionException messages reach the user; a bare Exception or any
                // other throwable falls back to the generic error string.
                var message: String? = null
                if (t is PlaybackSessionException) {
                    message = t.message
                }
                if (message == null) {
                    message = Framework.getString(R.string.generic_error)
                }
                // The callback is read on the main thread, so if stop has run by then the error is
                // dropped.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onSessionError(message!!)
                }
            }
        }
    }

    private suspend fun acquirePlaybackSession() {
        // Refreshes the current user from the data store before any request.
        framework.user = framework.userDataStore.user
        val localPosition = playbackPositionService.fetch(contentId)
        var seconds: Long = 0
        var success = true
        var errorMessage = ""

        // check the playback session and the position on the server when content is streaming
        if (!downloaded) {
            val response = (webService as WebServiceImpl).playbackWebService.checkPlaybackSession(contentId, -1, true)
            if (response is OkWithDataResponse<*>) {
                val serverPosition = response.data as PlaybackPosition
                seconds = resolvePlaybackPositionMillis(localPosition, serverPosition)
            } else {
                // Only UNAUTHORIZED and PRECONDITION_FAILED fail acquisition; any other non-OK
                // status keeps success with seconds at 0, so playback starts from the beginning.
                if ((response as GenericResponse).status == ResponseStatus.UNAUTHORIZED || response.status == ResponseStatus.PRECONDITION_FAILED) {
                    success = false
                }
                if (response.status == ResponseStatus.PRECONDITION_FAILED && response is ErrorResponse) {
                    if (response.errorMessage.isNotBlank()) {
                        errorMessage = response.errorMessage
                    }
                }
            }
        } else {
            // check for a position on the server if we have connectivity and content is downloaded
            var serverPosition: PlaybackPosition? = null
            // Offline, a thrown request or a non-OK response (which fails the cast) all leave
            // serverPosition null, so the local position alone decides.
            try {
                if (framework.isNetworkAvailable()) {
                    val response = (webService as WebServiceImpl).getPlaybackPosition(contentId) as OkWithDataResponse<PlaybackPosition>
                    serverPosition = response.data
                }
            } catch (e: Throwable) {
                // eat
            }

            seconds = resolvePlaybackPositionMillis(localPosition, serverPosition)
        }

        // onSessionAcquired receives milliseconds even though the variable is named seconds.
        if (success) {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onSessionAcquired(seconds)
            }
        } else {
            if (errorMessage.isNotBlank()) {
                throw PlaybackSessionException(errorMessage)
            }
            throw Exception()
        }
    }

    /**
     * Equal timestamps pick the larger seconds, otherwise the newer timestamp wins; with one side
     * only that side is used, with none 0. Example: local at timestamp 100 with 40 s and server at
     * 200 with 30 s gives 30, returned as 30000.
     */
    private fun resolvePlaybackPositionMillis(localPosition: PlaybackPosition?, serverPosition: PlaybackPosition?): Long {
        var seconds = if (localPosition != null && serverPosition != null) {
            if (serverPosition.timestamp == localPosition.timestamp) {
                if (serverPosition.seconds > localPosition.seconds) {
                    serverPosition.seconds
                } else {
                    localPosition.seconds
                }
            } else {
                if (serverPosition.timestamp > localPosition.timestamp) {
                    serverPosition.seconds
                } else {
                    localPosition.seconds
                }
            }
        } else if (localPosition != null) {
            localPosition.seconds
        } else if (serverPosition != null) {
            serverPosition.seconds
        } else {
            0
        }
        return seconds * 1000L
    }

    private suspend fun maintainStreamingSession(callback: PlaybackSession.Callback) {
        // An invalid current position skips the server check for this tick.
        val savedSuccess = savePositionLocally(callback)

        if (!savedSuccess) {
            return
        }

        // the server is checked at most every 25 seconds of saved position time
        if (position.timestamp - lastCheckTimestampMillis >= 25000L) {
            var success = true
            var errorMessage = ""
            // only check and update the position with the server if we have connectivity
            if (framework.isNetworkAvailable()) {
                // A position of 0 seconds is sent as -1.
                val sec: Int = position.seconds.toInt().let { if (it == 0) -1 else it }
                val playbackWebService = (webService as WebServiceImpl).playbackWebService
                // Any exception from the call or the casts becomes ErrorResponse() with default
                // fields, which fails the tick only if that default status is UNAUTHORIZED or
                // PRECONDITION_FAILED.
                val response = runCatching {
                    val p = playbackWebService.checkPlaybackSession(contentId, sec, false)
                    if (p is OkWithDataResponse<*>) {
                        OkWithDataResponse<Int>((p.data as PlaybackPosition).seconds)
                    } else {
                        p as ErrorResponse
                        ErrorResponse(
                            p.status,
                            p.errorMessage,
                            errorResponseAction = p.errorResponseAction,
                            isAppVersionError = p.isAppVersionError
                        )
                    }
                }.getOrNull() ?: ErrorResponse()

                if (response.status == ResponseStatus.UNAUTHORIZED) {
                    success = false
                }
                if (response.status == ResponseStatus.PRECONDITION_FAILED) {
                    val message = (response as? ErrorResponse)?.errorMessage
                    if (!message.isNullOrBlank()) {
                        errorMessage = message
                    }
                    success = false
                }
                // Only a successful check advances the timestamp; offline ticks leave it
                // unchanged, so the next tick with connectivity checks again.
                if (success) {
                    lastCheckTimestampMillis = position.timestamp
                }
            }

            if (!success) {
                if (errorMessage.isNotBlank()) {
                    throw PlaybackSessionException(errorMessage)
                }
                throw Exception()
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds and maps negatives to -1; for example 90500 gives 90.
     */
    private fun toValidateValue(millis: Long): Long {
        if (isValidTimestamp(millis)) {
            return millis / 1000
        }
        return -1L
    }

    private suspend fun savePositionLocally(callback: PlaybackSession.Callback): Boolean {
        // Both values are seconds after conversion despite their names.
        val startTimeMillis = toValidateValue(callback.getCurrentPositionMillis())
        val durationMillis = toValidateValue(callback.getDurationMillis())

        if (!isValidTimestamp(startTimeMillis)) {
            return false
        }

        position.timestamp = System.currentTimeMillis()
        position.seconds = startTimeMillis.toInt()
        // Example: 45 s into a 180 s item gives 25.
        position.percentComplete = if (isValidTimestamp(durationMillis)) calculatePercentComplete(startTimeMillis.toDouble(), durationMillis.toDouble()) else 0
        // The second argument is true when the device is offline.
        playbackPositionService.save(position, !framework.isNetworkAvailable())
        return true
    }

    private suspend fun checkPlaybackSessionValidity() {
        // This method never updates lastCheckTimestampMillis, so once 25 seconds have passed since
        // acquisition every tick calls the server.
        if (System.currentTimeMillis() - lastCheckTimestampMillis < 25000L) {
            return
        }
        var success = true
        var errorMessage = ""
        // Offline, success stays true and the tick passes without a check.
        if (framework.isNetworkAvailable()) {
            val response = (webService as WebServiceImpl).playbackWebService.checkPlaybackSession(contentId, -1, false)
            if ((response as GenericResponse).status == ResponseStatus.UNAUTHORIZED) {
                success = false
            }
            if (response.status == ResponseStatus.PRECONDITION_FAILED) {
                val message = (response as? ErrorResponse)?.errorMessage
                if (!message.isNullOrBlank()) {
                    errorMessage = message
                }
                success = false
            }
        }
        if (!success) {
            if (errorMessage.isNotBlank()) {
                throw PlaybackSessionException(errorMessage)
            }
            throw Exception()
        }
    }

    /**
     * Truncates toward zero; a duration of 0 makes the division yield NaN (0 position, converted
     * to 0) or Infinity (converted to Int.MAX_VALUE).
     */
    private fun calculatePercentComplete(currentPositionSecs: Double, durationSecs: Double): Int {
        return (currentPositionSecs / durationSecs * 100).toInt()
    }

    /**
     * Zero counts as valid; only negative values are rejected.
     */
    private fun isValidTimestamp(millis: Long): Boolean {
        return millis > -1
    }

    private fun saveFinalPosition(currentPositionMillis: Long, durationMillis: Long) {
        // Uses its own scope, so the cancel in stop does not affect it.
        CoroutineScope(dispatcher).launch {
            try {
                if (!isValidTimestamp(currentPositionMillis)) {
                    return@launch
                }
                val isOnline = framework.isNetworkAvailable()
                val startTimeSeconds: Int = (currentPositionMillis / 1000).toInt()
                val durationSeconds = if (isValidTimestamp(durationMillis)) durationMillis / 1000 else -1
                // A local instance shadowing the field, so the session's running position is left
                // untouched.
                val position = PlaybackPosition().apply {
                    this.contentId = this@PlaybackSessionImpl.contentId
                    this.seconds = (currentPositionMillis / 1000).toInt()
                    this.timestamp = System.currentTimeMillis()
                    this.percentComplete = if (isValidTimestamp(durationSeconds)) {
                        calculatePercentComplete(startTimeSeconds.toDouble(), durationSeconds.toDouble())
                    } else {
                        0
                    }
                }
                if (isOnline) {
                    val positionContentId = position.contentId.toLong()
                    val positionSeconds = position.seconds.toInt()
                    val playbackWebService = (webService as WebServiceImpl).playbackWebService
                    try {
                        // A failed server update is ignored, and the local save below still
                        // records the flag as online.
                        playbackWebService.setPlaybackPosition(positionContentId, positionSeconds)
                    } catch (e: Throwable) {
                        // a failed update is ignored
                    }
                }
                // Runs whether or not the server update succeeded, with true when offline.
                playbackPositionService.save(position, !isOnline)
            } catch (e: Throwable) {
                // eat
            }
        }
    }

    /**
     * Its message is what onSessionError shows; every other failure maps to the generic error.
     */
    class PlaybackSessionException(message: String) : Exception(message)

}
