package com.soldavo.android.start

import android.content.Context
import android.content.Intent
import android.content.pm.ParceledListSlice
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Process
import android.view.KeyEvent
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/**
 * The device's media session service, which Robolectric lacks: there a session's binder and its
 * token's controller binder are empty proxies, so a MediaController's transport controls reach no
 * session and no controller hears of the session's state. Here, as the system service does, each
 * session that the app creates keeps its state (playback state, metadata, queue, extras), each
 * controller built from its token sends its commands to the session's callback and registers for
 * the session's changes, which reach it as they happen.
 *
 * A test that uses it runs the real MediaController ([RealMediaController] in its config's shadows).
 */
class MediaSessions {

    /** The sessions that the app created, oldest first. */
    val sessions = CopyOnWriteArrayList<Session>()

    /** Stands in for the system's "media_session" service, for sessions created from now on. */
    fun install(): MediaSessions {
        val service = ReflectionHelpers.createDelegatingProxy(ISessionManager::class.java, Manager())
        ShadowServiceManager.addBinderService(Context.MEDIA_SESSION_SERVICE, ISessionManager::class.java, service)
        // the app's session manager, if it was made before, holds the service too
        val app = RuntimeEnvironment.getApplication()
        ReflectionHelpers.setField(app.getSystemService(MediaSessionManager::class.java), "mService", service)
        return this
    }

    /** The members of ISessionManager that a session's creation calls; any other answers empty. */
    inner class Manager {
        fun createSession(packageName: String, callback: ISessionCallback, tag: String, info: Bundle?, userId: Int): ISession =
            Session(packageName, tag, callback).also { sessions.add(it) }.session
    }

    /** One session: its state as the app set it, and the controllers that listen to it. */
    class Session(val packageName: String, val tag: String, private val callback: ISessionCallback) {
        var state: PlaybackState? = null
        var metadata: MediaMetadata? = null
        var queue: List<MediaSession.QueueItem>? = null
        var queueTitle: CharSequence? = null
        var extras: Bundle? = null
        var active = false
        var flags = 0L
        var ratingType = 0
        private val listeners = CopyOnWriteArrayList<ISessionControllerCallback>()

        val session: ISession = binder(ISession::class.java, SessionSide())
        val controller: ISessionController = binder(ISessionController::class.java) { name, args -> controllerCall(name, args) }

        /** ISession: what the app's MediaSession sets. */
        inner class SessionSide {
            fun getController(): ISessionController = controller
            fun setActive(active: Boolean) { this@Session.active = active }
            fun setFlags(flags: Int) { this@Session.flags = flags.toLong() }
            fun setRatingType(type: Int) { ratingType = type }
            fun setPlaybackState(state: PlaybackState?) { this@Session.state = state; listeners.forEach { it.onPlaybackStateChanged(state) } }
            fun setMetadata(metadata: MediaMetadata?, duration: Long, description: String?) {
                this@Session.metadata = metadata
                listeners.forEach { it.onMetadataChanged(metadata) }
            }
            fun resetQueue() { queue = null; listeners.forEach { it.onQueueChanged(null) } }
            fun getBinderForSetQueue(): IBinder = ParcelableListBinder(MediaSession.QueueItem::class.java) { list ->
                queue = list
                listeners.forEach { it.onQueueChanged(ParceledListSlice(list)) }
            }
            fun setQueueTitle(title: CharSequence?) { queueTitle = title; listeners.forEach { it.onQueueTitleChanged(title) } }
            fun setExtras(extras: Bundle?) { this@Session.extras = extras; listeners.forEach { it.onExtrasChanged(extras) } }
            fun sendEvent(event: String, data: Bundle?) { listeners.forEach { it.onEvent(event, data) } }
            fun destroySession() { active = false; listeners.forEach { it.onSessionDestroyed() }; listeners.clear() }
        }

        /** ISessionController: getters answer the session's state; commands go to its callback, from this app. */
        private fun controllerCall(name: String, args: Array<Any?>): Any? = when (name) {
            "registerCallback" -> listeners.addIfAbsent(args[1] as ISessionControllerCallback)
            "unregisterCallback" -> listeners.removeIf { it.asBinder() == (args[0] as IInterface).asBinder() }
            "getPackageName" -> packageName
            "getTag" -> tag
            "getFlags" -> flags
            "getPlaybackState" -> state
            "getMetadata" -> metadata
            "getQueue" -> queue?.let { ParceledListSlice(it) }
            "getQueueTitle" -> queueTitle
            "getExtras" -> extras
            "getRatingType" -> ratingType
            "getSessionInfo" -> Bundle()
            "sendMediaButton" -> {
                callback.onMediaButtonFromController(args[0] as String, Process.myPid(), Process.myUid(),
                    Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, args[1] as KeyEvent))
                true
            }
            "getLaunchPendingIntent", "getVolumeAttributes", "adjustVolume", "setVolumeTo" -> null
            else -> {
                // a transport control: play(pkg) -> onPlay(pkg, pid, uid), sendCustomAction -> onCustomAction, ...
                val target = when (name) {
                    "sendCommand" -> "onCommand"
                    "sendCustomAction" -> "onCustomAction"
                    "skipToQueueItem" -> "onSkipToTrack"
                    else -> "on" + name.replaceFirstChar { it.uppercase() }
                }
                val method = ISessionCallback::class.java.methods.first { it.name == target && it.parameterCount == args.size + 2 }
                method.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
                null
            }
        }
    }

    companion object {
        /** An in-process binder for [type]: its calls go to [delegate]'s members of the same name and types. */
        fun <T : IInterface> binder(type: Class<T>, delegate: Any): T = binder(type) { name, args ->
            val method = delegate.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == args.size }
            method?.invoke(delegate, *args)
        }

        private fun <T : IInterface> binder(type: Class<T>, call: (String, Array<Any?>) -> Any?): T {
            val holder = Binder()
            val descriptor = type.name
            @Suppress("UNCHECKED_CAST")
            val proxy = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
                when (method.name) {
                    "asBinder" -> holder
                    "hashCode" -> System.identityHashCode(self)
                    "equals" -> self === args?.get(0)
                    "toString" -> "$descriptor (device)"
                    else -> call(method.name, args ?: emptyArray()) ?: defaultOf(method.returnType)
                }
            } as T
            holder.attachInterface(proxy, descriptor)
            return proxy
        }

        private fun defaultOf(type: Class<*>): Any? = when (type) {
            java.lang.Boolean.TYPE -> false
            java.lang.Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            else -> null
        }
    }
}

/** The real MediaController, in place of Robolectric's shadow, which keeps its own state apart from any session. */
@Implements(MediaController::class)
class RealMediaController
