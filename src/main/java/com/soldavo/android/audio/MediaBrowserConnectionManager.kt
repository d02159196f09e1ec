/*
 * Owns one shared MediaBrowserCompat bound to AudioService and reports connection results in two
 * ways: through a single Callback listener and by resuming suspended coroutines. connect() only
 * notifies the listener, while connectAndWait() also queues a continuation that
 * InnerConnectionCallback resumes with true or false and then clears. The listener and the waiter
 * list are shared state that both paths and the connection callbacks read.
 */
package com.soldavo.android.audio

import android.content.ComponentName
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import com.soldavo.android.app.App
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class MediaBrowserConnectionManager {

    companion object {
        /**
         * Created once, when the companion object is first used; the constructor requires
         * App.getInstance() to be available by then.
         */
        val instance = MediaBrowserConnectionManager()
    }

    interface Callback {
        fun onMediaBrowserConnected()
        fun onMediaBrowserConnectionFailure()
    }

    private val mediaBrowser: MediaBrowserCompat

    init {
        FrameworkServiceFactory.getInstance().javaClass
        val app = App.getInstance()
        mediaBrowser = MediaBrowserCompat(
            app,
            ComponentName(app, AudioService::class.java),
            InnerConnectionCallback(),
            null
        )
    }

    /**
     * Only one listener is held, and a new assignment replaces the previous one.
     */
    var callback: Callback? = null
    /**
     * Copy-on-write lets cancellation handlers remove entries while onConnected or
     * onConnectionFailed iterates the list.
     */
    private val connectionWaiters = CopyOnWriteArrayList<Continuation<Boolean>>()

    /**
     * When the browser is already connected it will not report again, so the listener is told at
     * once; any exception from connect() is reported as a failure.
     */
    fun connect() {
        try {
            if (mediaBrowser.isConnected) {
                callback?.onMediaBrowserConnected()
            } else {
                mediaBrowser.connect()
            }
        } catch (t: Throwable) {
            callback?.onMediaBrowserConnectionFailure()
        }
    }

    /**
     * Resumes with true once connected and false when the connection fails.
     */
    suspend fun connectAndWait() = suspendCancellableCoroutine<Boolean> { continuation ->
        if (mediaBrowser.isConnected) {
            continuation.resume(true)
        } else {
            // The waiter is registered before connect() so a connection callback arriving during
            // the call still finds it.
            // A waiter that joins an attempt already in progress keeps waiting for its result when
            // the browser rejects the repeated connect().
            val firstWaiter = connectionWaiters.isEmpty()
            connectionWaiters.add(continuation)
            try {
                mediaBrowser.connect()
            } catch (t: Throwable) {
                // Only the waiter that started the attempt gives up when connect() throws.
                if (firstWaiter) {
                    connectionWaiters.remove(continuation)
                    try {
                        continuation.resume(false)
                    } catch (e: Exception) {
                    }
                }
            }
            // Removes a cancelled waiter so it is not resumed later.
            continuation.invokeOnCancellation { connectionWaiters.remove(continuation) }
        }
    }

    fun disconnect() {
        try {
            mediaBrowser.disconnect()
        } catch (t: Throwable) {
        }
    }

    /**
     * MediaBrowserCompat provides a session token only while it is connected.
     */
    val mediaSessionToken: MediaSessionCompat.Token get() = mediaBrowser.sessionToken

    private inner class InnerConnectionCallback : MediaBrowserCompat.ConnectionCallback() {

        /**
         * Each resume is guarded because a waiter may already be cancelled or resumed, and one bad
         * waiter must not stop the rest.
         */
        override fun onConnected() {
            callback?.onMediaBrowserConnected()
            connectionWaiters.forEach {
                try {
                    it.resume(true)
                } catch (t: Throwable) {
                }
            }
            // Clearing after the loop means the next attempt starts with firstWaiter true.
            connectionWaiters.clear()
        }

        override fun onConnectionFailed() {
            callback?.onMediaBrowserConnectionFailure()
            connectionWaiters.forEach {
                try {
                    it.resume(false)
                } catch (t: Throwable) {
                }
            }
            connectionWaiters.clear()
        }

    }

}
