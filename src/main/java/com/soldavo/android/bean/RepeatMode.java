/*
 * Repeat settings OFF, ONE and ALL, each carrying an int code of 0, 1 or 2.
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RepeatMode {
    OFF(0),
    ONE(1),
    ALL(2);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final RepeatMode$Companion Companion = new RepeatMode$Companion();
    private int value;

    RepeatMode(int value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final int value() {
        return this.value;
    }

    public final int toMediaSessionInt() {
        // Derives the code from the constant itself rather than the value field, giving the same
        // 0, 1, 2 mapping as value().
        return this == ALL ? 2 : this == ONE ? 1 : 0;
    }
}
