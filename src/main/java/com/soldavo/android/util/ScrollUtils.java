package com.soldavo.android.util;

/**
 * Helpers for views that fade with scrolling.
 */
public final class ScrollUtils {
    private ScrollUtils() {
    }

    /**
     * The base color's RGB with its alpha replaced by alpha (0 to 1, clamped) scaled to 0-255.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (a << 24) | (baseColor & 0x00ffffff);
    }
}
