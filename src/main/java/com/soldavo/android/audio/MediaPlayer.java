package com.soldavo.android.audio;

import android.net.Uri;

/**
 * A player for DASH playlist items (the audio service) and for raw audio files (read-along
 * ebooks). The state listener gets the prepared, completed, seeked and error events.
 */
public interface MediaPlayer {
    void prepareDashAudioItem(PlaylistItem playlistItem);

    void prepareRawAudio(Uri uri);

    Uri getContentUri();

    boolean isPlaying();

    void play();

    void pause();

    void seekTo(long positionMs);

    void release();

    void setPlaybackSpeed(float speed);

    long getCurrentPosition();

    long getDuration();

    void setPlayerStateListener(PlayerStateListener listener);

    /**
     * Player state callbacks; only onError carries a message string.
     */
    interface PlayerStateListener {
        void onComplete();

        void onError(String message);

        void onPrepared();

        void onSeeked();
    }
}
