package com.soldavo.android.audio;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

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
