/*
 * Defines three shuffle settings, each holding an int code. toMediaSessionInt returns the same
 * numbers as value(): OFF 0, ALBUM 1, ALL_ALBUMS 2. The static block builds ENTRIES once from
 * values().
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShuffleMode {
    OFF(0), ALBUM(1), ALL_ALBUMS(2);

    private static final EnumEntries<ShuffleMode> ENTRIES;
    public static final Companion Companion = new Companion();

    private int value;

    ShuffleMode(int value) {
        this.value = value;
    }

    public static EnumEntries<ShuffleMode> getEntries() {
        return ENTRIES;
    }

    public final int value() {
        return value;
    }

    /**
     * The default branch returns 0, the same as OFF; none of the three constants reaches it.
     */
    public final int toMediaSessionInt() {
        switch (this) {
            case OFF:
                return 0;
            case ALBUM:
                return 1;
            case ALL_ALBUMS:
                return 2;
            default:
                return 0;
        }
    }

    public static final class Companion {}

    static {
        ShuffleMode[] values = values();

        ENTRIES = EnumEntriesKt.enumEntries(values);
    }
}
