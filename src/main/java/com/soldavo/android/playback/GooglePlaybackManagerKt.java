/*
 * Holds one private string constant, a path suffix starting with a slash.
 */
package com.soldavo.android.playback;

public final class GooglePlaybackManagerKt {

  private static final String CHROMECAST = "/Chromecast";

}
