package com.soldavo.android.audio;

import o.kotlin.enums.EnumEntries;
import o.kotlin.uuid.UuidKt;

/**
 * Argument to MediaSessionManager$Callback.resumeLastPlayed; entries are cached once in $ENTRIES.
 */
public enum ResumeAction {
    INITIALIZE_AND_PLAY,
    INITIALIZE_AND_PAUSE;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
