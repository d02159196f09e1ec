package com.soldavo.android.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Argument to MediaSessionManager.Callback.resumeLastPlayed; entries are cached once in $ENTRIES.
 */
public enum ResumeAction {
    INITIALIZE_AND_PLAY,
    INITIALIZE_AND_PAUSE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
