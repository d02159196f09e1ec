/*
 * Callback that supplies playback duration and position and receives the acquired session id or
 * save errors.
 */
package o.com.soldavo.android.service.playback;

public interface SessionManager$Callback {
    long getDurationInMillis();

    long getPlaybackPositionMillis();

    void onSaveSessionError(String error);

    void onSessionAcquired(long sessionId);
}
