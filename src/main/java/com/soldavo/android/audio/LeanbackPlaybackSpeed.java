package com.soldavo.android.audio;

public enum LeanbackPlaybackSpeed {
    SLOW(0.75f),
    NORMAL(1.0f),
    FAST(1.25f),
    FASTER(1.5f),
    EVEN_FASTER(1.75f),
    DOUBLE_TIME(2.0f);

    private final float speed;

    private LeanbackPlaybackSpeed(float f) {
        this.speed = f;
    }

    public float getSpeed() {
        return this.speed;
    }

    /**
     * Matches by ordinal; 1 and any unknown index both give NORMAL, so reordering constants
     * changes the results.
     */
    public static LeanbackPlaybackSpeed fromInt(int i) {
        if (SLOW.ordinal() == i) {
            return SLOW;
        }
        if (FAST.ordinal() == i) {
            return FAST;
        }
        if (FASTER.ordinal() == i) {
            return FASTER;
        }
        if (EVEN_FASTER.ordinal() == i) {
            return EVEN_FASTER;
        }
        return DOUBLE_TIME.ordinal() == i ? DOUBLE_TIME : NORMAL;
    }

    /**
     * Needs an exact float match; for example 1.3f falls back to NORMAL.
     */
    public static LeanbackPlaybackSpeed fromValue(float f) {
        if (SLOW.getSpeed() == f) {
            return SLOW;
        }
        if (FAST.getSpeed() == f) {
            return FAST;
        }
        if (FASTER.getSpeed() == f) {
            return FASTER;
        }
        if (EVEN_FASTER.getSpeed() == f) {
            return EVEN_FASTER;
        }
        return DOUBLE_TIME.getSpeed() == f ? DOUBLE_TIME : NORMAL;
    }
}
