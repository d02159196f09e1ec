/*
 * Relays ExoPlayer callbacks to an AudioService. A READY state becomes onPrepared, but only once
 * until wasOnPreparedCalled is cleared. ENDED becomes onComplete, errors become onError with a
 * stack-trace string, and position jumps caused by a seek become onSeeked. Each callback does
 * nothing when listener is null.
 */
package o.com.soldavo.android.audio.exoplayer;

import android.util.Log;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.soldavo.android.audio.AudioService;

public final class ExoMediaPlayer$InnerEventListener implements Player.Listener {
    /**
     * Set on the first READY state, so later returns to READY, such as after buffering, do not
     * fire onPrepared again. ExoMediaPlayer clears it before preparing each new source.
     */
    public boolean wasOnPreparedCalled;
    public final AudioService listener;

    public ExoMediaPlayer$InnerEventListener(AudioService listener) {
        this.listener = listener;
    }

    @Override
    public void onPlaybackStateChanged(@Player.State int playbackState) {
        if (listener == null) {
            return;
        }

        switch (playbackState) {
            case Player.STATE_READY:
                if (!wasOnPreparedCalled) {
                    wasOnPreparedCalled = true;
                    listener.onPrepared();
                }
                break;
            case Player.STATE_ENDED:
                listener.onComplete();
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (listener == null) {
            return;
        }

        String errorString = null;
        try {
            // If building the trace text throws, onError still runs and gets null instead of the
            // text.
            errorString = Log.getStackTraceString(error);
        } catch (Throwable ignore) {}

        listener.onError(errorString);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only seek-caused jumps are reported; every other discontinuity reason is ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK && listener != null) {
            listener.onSeeked();
        }
    }
}
