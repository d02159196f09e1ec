/*
 * Lists six states of a download.
 */
package com.soldavo.android.download;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DownloadState {
    NONE,
    STARTED,
    PROCESSING,
    COMPLETED,
    FAILED,
    CANCELLED;

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * STARTED and PROCESSING count as in progress; every other state, NONE included, does not.
     */
    public final boolean isDownloading() {
        return this == STARTED || this == PROCESSING;
    }

}
