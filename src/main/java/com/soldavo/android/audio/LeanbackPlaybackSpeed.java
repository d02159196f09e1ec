/*
 * Six fixed playback speeds from 0.75x to 2x, looked up by ordinal or by exact float value. Any
 * input that matches no constant falls back to NORMAL.
 */
package com.soldavo.android.audio;

public enum LeanbackPlaybackSpeed {
    SLOW(0.75f),
    NORMAL(1.0f),
    FAST(1.25f),
    FASTER(1.5f),
    EVEN_FASTER(1.75f),
    DOUBLE_TIME(2.0f);

    private final float speed;

    private LeanbackPlaybackSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return this.speed;
    }

    /**
     * Matches by declaration order, so reordering the constants changes results. For example, 3
     * gives FASTER (1.5), while -1 or 6 give NORMAL.
     */
    public static LeanbackPlaybackSpeed fromInt(int index) {
        if (SLOW.ordinal() == index) {
            return SLOW;
        }
        if (FAST.ordinal() == index) {
            return FAST;
        }
        if (FASTER.ordinal() == index) {
            return FASTER;
        }
        if (EVEN_FASTER.ordinal() == index) {
            return EVEN_FASTER;
        }
        return DOUBLE_TIME.ordinal() == index ? DOUBLE_TIME : NORMAL;
    }

    /**
     * Uses exact float equality. 1.5f gives FASTER, but 1.49f matches nothing and gives NORMAL.
     */
    public static LeanbackPlaybackSpeed fromValue(float speed) {
        if (SLOW.getSpeed() == speed) {
            return SLOW;
        }
        if (FAST.getSpeed() == speed) {
            return FAST;
        }
        if (FASTER.getSpeed() == speed) {
            return FASTER;
        }
        if (EVEN_FASTER.getSpeed() == speed) {
            return EVEN_FASTER;
        }
        return DOUBLE_TIME.getSpeed() == speed ? DOUBLE_TIME : NORMAL;
    }
}
