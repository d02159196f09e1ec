/*
 * Holds -1 as the value for an invalid music track index.
 */
package com.soldavo.android.playback;

public final class Constants {

  public static final int INVALID_MUSIC_TRACK_INDEX = -1;

}
