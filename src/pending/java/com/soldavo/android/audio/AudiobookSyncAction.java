package com.soldavo.android.audio;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

/**
 * NONE comes first with ordinal 0; entries are cached once in $ENTRIES.
 */
public enum AudiobookSyncAction {
    NONE,
    CREATED_OFFLINE,
    MODIFIED_OFFLINE,
    DELETED_OFFLINE,
    LEGACY_UPGRADE;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
