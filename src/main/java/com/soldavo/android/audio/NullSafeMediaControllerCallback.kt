/*
 * Adapts MediaControllerCompat.Callback so that subclasses receive only non-null values. Each
 * platform callback is sealed with final and forwards to a matching hook only when its argument is
 * present, so null notifications are silently dropped.
 */
package com.soldavo.android.audio

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

abstract class NullSafeMediaControllerCallback : MediaControllerCompat.Callback() {

    final override fun onExtrasChanged(extras: Bundle?) {
        if (extras != null) {
            onExtras(extras)
        }
    }

    final override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        if (metadata != null) {
            onMetaData(metadata)
        }
    }

    final override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        if (state != null) {
            onPlaybackState(state)
        }
    }

    final override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
        if (queue != null) {
            onQueue(queue)
        }
    }

    /**
     * A null event is dropped, but null extras are replaced with Bundle.EMPTY so onEvent always
     * gets a Bundle.
     */
    final override fun onSessionEvent(event: String?, extras: Bundle?) {
        if (event != null) {
            onEvent(event, extras ?: Bundle.EMPTY)
        }
    }

    /**
     * Metadata and playback state must be handled by every subclass; queue, extras and events
     * default to doing nothing.
     */
    abstract fun onMetaData(metadata: MediaMetadataCompat)
    abstract fun onPlaybackState(state: PlaybackStateCompat)
    open fun onQueue(queue: MutableList<MediaSessionCompat.QueueItem>) {}
    open fun onExtras(extras: Bundle) {}
    open fun onEvent(event: String, extras: Bundle) {}

}
