package com.soldavo.android.ui.util;


import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Foreground service helpers.
 */
public final class ServiceCompat {

public enum ForegroundServiceType {
    MEDIA_PLAYBACK,
    DATA_SYNC;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * MEDIA_PLAYBACK gives 2 and DATA_SYNC gives 1. The default branch runs only if a new constant
     * lacks a case.
     */
    public final int toForegroundServiceTypeInt() {
        switch (this) {
            case MEDIA_PLAYBACK:
                return 2;
            case DATA_SYNC:
                return 1;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
}
