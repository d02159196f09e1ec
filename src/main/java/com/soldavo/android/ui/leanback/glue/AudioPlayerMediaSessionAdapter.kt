/*
 * Bridges a MediaControllerCompat to leanback playback glue and forwards session changes to a
 * listener fragment. One inner callback is registered when the glue attaches to its host and
 * unregistered on detach. Its handlers read the session's metadata, events, queue or extras and
 * call the listener only if one is set. Sleep-timer and shuffle state are read from the controller
 * on demand, falling back to NONE and OFF when the values are missing or cannot be read.
 */
package com.soldavo.android.ui.leanback.glue

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.leanback.media.MediaControllerAdapter
import androidx.leanback.media.PlaybackGlueHost
import com.soldavo.android.bean.AlarmMode
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.ui.fragment.leanback.LeanbackAudioPlayerFragment

class AudioPlayerMediaSessionAdapter(private val controller: MediaControllerCompat) : MediaControllerAdapter(controller) {
    /**
     * Created once per adapter so that registerCallback and unregisterCallback get the same
     * instance; a different instance would stay registered.
     */
    private val innerCallback: InnerMediaControllerCallback
    /**
     * Null until assigned; while it is null, every forwarded notification is dropped.
     */
    var listener: LeanbackAudioPlayerFragment? = null

    init {
        innerCallback = InnerMediaControllerCallback(this)
    }

    /**
     * Declares the notifications the inner callback delivers: metadata, sleep timer, completion,
     * queue changes and the multiple-device warning.
     */
    interface MediaSessionCallback {
        fun onMetaDataChanged(albumArtUri: String?, title: String?, artist: String?)
        fun onSleepTimerSet(sleepAlarmMode: AlarmMode, sleepTimerTime: Long)
        fun onPlaybackComplete()
        fun onQueueChanged(queue: List<*>)
        fun onMultipleDeviceWarning(message: String?)
    }

    private class InnerMediaControllerCallback constructor(private val adapter: AudioPlayerMediaSessionAdapter) : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            adapter.listener?.onMetaDataChanged(
                    metadata?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                    metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                    metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            )
            // Each metadata change also re-reads the controller's extras, so the sleep timer is
            // reported again with every track change.
            onExtrasChanged(adapter.mediaController.extras)
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            if (event == null) {
                return
            }
            // Only these two event names are handled; any other event is ignored.
            when (event) {
                "MEDIA_SESSION_EVENT_TERMINATE" -> {
                    adapter.listener?.onPlaybackComplete()
                }
                "MEDIA_SESSION_EVENT_MULTIPLE_DEVICE_WARNING" -> {
                    adapter.listener?.onMultipleDeviceWarning(extras?.getString("MEDIA_SESSION_EXTRA_MESSAGE"))
                }
            }
        }

        /**
         * Losing the session is reported to the listener the same way as the terminate event.
         */
        override fun onSessionDestroyed() {
            adapter.listener?.onPlaybackComplete()
        }

        override fun onQueueChanged(queue: List<MediaSessionCompat.QueueItem>?) {
            if (queue != null) {
                adapter.listener?.onQueueChanged(queue)
            }
        }

        /**
         * Any failure here, such as null extras, a missing timer type or a name that is not an
         * AlarmMode, is caught and reported as NONE with trigger time 0. A valid type with no
         * trigger time reads as 0 from the Bundle.
         */
        override fun onExtrasChanged(extras: Bundle?) {
            try {
                val alarmMode = AlarmMode.valueOf(extras!!.getString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE")!!)
                val sleepTimerTime = extras.getLong("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TRIGGER_TIME")
                adapter.listener?.onSleepTimerSet(alarmMode, sleepTimerTime)
            } catch (e: Throwable) {
                adapter.listener?.onSleepTimerSet(AlarmMode.NONE, 0L)
            }
        }
    }

    val sleepTimer: AlarmMode
        get() = try {
            // Uses the same fallback as onExtrasChanged: a null controller, null extras or an
            // unknown name all give NONE.
            AlarmMode.valueOf(mediaController?.extras?.getString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE")!!)
        } catch (e: Throwable) {
            AlarmMode.NONE
        }

    val shuffleMode: ShuffleMode
        get() = try {
            // Maps the session modes: SHUFFLE_MODE_ALL becomes ALBUM, SHUFFLE_MODE_GROUP becomes
            // ALL_ALBUMS, and every other value, including none, becomes OFF.
            when(mediaController.shuffleMode) {
                PlaybackStateCompat.SHUFFLE_MODE_ALL -> {
                    ShuffleMode.ALBUM
                }
                PlaybackStateCompat.SHUFFLE_MODE_GROUP -> {
                    ShuffleMode.ALL_ALBUMS
                }
                else -> {
                    ShuffleMode.OFF
                }
            }
        } catch (e: Throwable) {
            ShuffleMode.OFF
        }

    override fun onAttachedToHost(host: PlaybackGlueHost?) {
        super.onAttachedToHost(host)
        controller.registerCallback(innerCallback)
    }

    override fun onDetachedFromHost() {
        super.onDetachedFromHost()
        controller.unregisterCallback(innerCallback)
    }
}
