/*
 * Whether the last item was playing, paused, or that there is none.
 */
package com.soldavo.android.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LastPlayedState {
    PLAYING,
    PAUSED,
    NONE;

    public static final LastPlayedState$Companion Companion = new LastPlayedState$Companion();
    /**
     * Cached once from values(), so getEntries returns the same object on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
