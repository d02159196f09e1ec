/*
 * Sync states for an audiobook: unchanged, created, modified or deleted while offline, or a legacy
 * upgrade.
 */
package com.soldavo.android.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AudiobookSyncAction {
    NONE,
    CREATED_OFFLINE,
    MODIFIED_OFFLINE,
    DELETED_OFFLINE,
    LEGACY_UPGRADE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
