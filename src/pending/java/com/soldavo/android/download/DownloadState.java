package com.soldavo.android.download;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum DownloadState {
    NONE,
    STARTED,
    PROCESSING,
    COMPLETED,
    FAILED,
    CANCELLED;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Only STARTED and PROCESSING count as active; NONE and end states do not.
     */
    public final boolean isDownloading() {
        return this == STARTED || this == PROCESSING;
    }

}
