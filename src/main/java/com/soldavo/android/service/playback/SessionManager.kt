/*
 * Declares a callback reporting playback position, acquired session ids and session save errors.
 */
package com.soldavo.android.service.playback

interface SessionManager {

    interface Callback {

        fun getPlaybackPositionMillis(): Long

        fun onSessionAcquired(sessionId: Long)

        fun onSaveSessionError(errorDescription: String)

    }

    companion object
}
