/*
 * Pairs each constant with a float factor, 1 for NORMAL and 0.75 for SLOW, and caches a Kotlin
 * entries list in declaration order.
 */
package com.soldavo.android.ui.ebook.presenter.fixed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlaybackSpeed {
    NORMAL(1f), SLOW(.75f);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    private final float speed;

    PlaybackSpeed(float speed) {
        this.speed = speed;
    }

    public final float getSpeed() {
        return speed;
    }

}
