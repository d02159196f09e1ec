package com.soldavo.android.audio;

import o.kotlin.enums.EnumEntries;
import o.kotlin.uuid.UuidKt;

/**
 * Sleep timer option kinds; entries are cached once from values().
 */
public enum SleepTimerOptionType {
    OFF,
    PRESET,
    END_OF_CHAPTER,
    CUSTOM;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
