/*
 * Defines a playback session: start takes a Callback that reports the acquired session id or an
 * error message and supplies position and duration through suspending calls; stop takes the final
 * values.
 */
package com.soldavo.android.playback;

import kotlin.coroutines.Continuation;

public interface PlaybackSession {

  interface Callback {
    void onSessionAcquired(long sessionId);
    void onSessionError(String errorMessage);
    Object getCurrentPositionMillis(Continuation<? super Long> continuation);
    Object getDurationMillis(Continuation<? super Long> continuation);
  }

  void start(Callback callback);
  void stop(long positionMillis, long durationMillis);

}
