/*
 * Base MediaControllerCompat callback that drops null queue, metadata and playback-state updates
 * and forwards the rest to abstract hooks. Playback state is split into playing or paused by
 * MediaSessionExtensionsKt.isPlaying. Session destruction becomes onPlaybackEnded, so subclasses
 * implement five hooks, and the queue, metadata and state hooks never receive null.
 */
package com.soldavo.android.audio;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;


public abstract class DefaultMediaControllerCallback extends MediaControllerCompat.Callback {
    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> list) {
        if (list != null) {
            onQueue(list);
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata != null) {
            onMetaData(metadata);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (state != null) {
            // Any state for which isPlaying returns false, whatever its kind, goes to onPaused.
            if (MediaSessionExtensionsKt.isPlaying(state)) {
                onPlaying(state);
            } else {
                onPaused(state);
            }
        }
    }

    @Override
    public void onSessionDestroyed() {
        onPlaybackEnded();
    }

    public abstract void onMetaData(MediaMetadataCompat mediaMetadataCompat);

    public abstract void onPaused(PlaybackStateCompat playbackStateCompat);

    public abstract void onPlaybackEnded();

    public abstract void onPlaying(PlaybackStateCompat playbackStateCompat);

    public abstract void onQueue(List<MediaSessionCompat.QueueItem> list);
}
