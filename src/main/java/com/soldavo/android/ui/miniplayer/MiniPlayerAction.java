/*
 * Play, pause and terminate commands for the mini player, with getEntries exposing a cached Kotlin
 * entries list.
 */
package com.soldavo.android.ui.miniplayer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MiniPlayerAction {
    PLAY,
    PAUSE,
    TERMINATE;

    /**
     * Built once from values() when the class initializes.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
