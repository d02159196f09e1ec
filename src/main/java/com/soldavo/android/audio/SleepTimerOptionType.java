/*
 * Kinds of sleep timer choice: off, a preset, end of chapter, or custom.
 */
package com.soldavo.android.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SleepTimerOptionType {
    OFF,
    PRESET,
    END_OF_CHAPTER,
    CUSTOM;

    /**
     * Cached once from values() and returned by every getEntries call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
