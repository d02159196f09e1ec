/*
 * Holds two private timing constants in milliseconds: one for the gap between web-service calls
 * and one for a loop delay.
 */
package com.soldavo.android.playback;

public final class PlaybackSessionImplKt {

  private static final long DELAY_BETWEEN_WS_CALLS_MILLIS = 25000L; // 25 seconds
  private static final long LOOP_DELAY_MILLIS = 13500L; // 13.5 seconds

}
