package com.soldavo.android.audio;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

/**
 * Argument to MediaSessionManager.Callback.resumeLastPlayed; entries are cached once in $ENTRIES.
 */
public enum ResumeAction {
    INITIALIZE_AND_PLAY,
    INITIALIZE_AND_PAUSE;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
