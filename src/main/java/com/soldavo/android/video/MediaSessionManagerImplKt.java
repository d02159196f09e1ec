/*
 * Holds only a private constant for the normal playback speed of 1.0.
 */
package com.soldavo.android.video;

public final class MediaSessionManagerImplKt {

    private static final float NORMAL_PLAYBACK_SPEED = 1.0F;

}
