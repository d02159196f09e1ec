/*
 * Translates Cast session lifecycle callbacks into a smaller set of abstract connection events for
 * subclasses. Start and resume failures both map to onConnectionFailed, while ending and
 * suspension both map to onCastSessionPaused. After a session starts or resumes,
 * determinePlaybackState checks the remote media client on the main thread two seconds later. If
 * media is playing or paused, it pauses and rewinds it, then reports the device as resumed.
 */
package com.soldavo.android.google.video.chromecast

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.soldavo.android.util.getSafeCastContext

abstract class CastSessionListener(private val context: Context) :
    SessionManagerListener<CastSession> {

    private val handler = Handler(Looper.getMainLooper())

    abstract fun onConnecting(deviceName: String?)
    abstract fun onConnected()
    abstract fun onConnectionFailed()
    abstract fun onCastSessionResumed(castDevice: CastDevice)
    abstract fun onCastSessionPaused()

    override fun onSessionStarting(session: CastSession) {
        // Passes null when the session has no device yet.
        onConnecting(session.castDevice?.friendlyName)
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        onConnected()
        determinePlaybackState()
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        onConnectionFailed()
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        determinePlaybackState()
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        onConnectionFailed()
    }

    override fun onSessionEnded(session: CastSession, error: Int) {
        onCastSessionPaused()
    }

    override fun onSessionEnding(session: CastSession) {
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        onCastSessionPaused()
    }

    fun determinePlaybackState() {
        // Returns without scheduling anything when no cast context is available, and any null
        // along the session chain below also skips the check.
        val castContext = context.getSafeCastContext() ?: return
        castContext.sessionManager?.currentCastSession?.remoteMediaClient?.also {
            // wait 2 seconds, then check the remote client's state
            handler.postDelayed({
                // Any state other than playing or paused leaves the media untouched and reports
                // nothing.
                when (it.playerState) {
                    MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_PAUSED -> {
                        it.pause()
                        it.seek(0)
                        // Reads the current session again after the delay because it may have
                        // changed or ended, and a missing device means no callback.
                        castContext.sessionManager.currentCastSession?.castDevice?.let { device ->
                            onCastSessionResumed(device)
                        }
                    }
                }
            }, 2000)
        }
    }

}
