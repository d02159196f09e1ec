package com.soldavo.android.ui.util;

import coil.network.HttpException;

import kotlin.enums.EnumEntries;
import kotlin.time.DurationKt;

public enum ServiceCompat$ForegroundServiceType {
    MEDIA_PLAYBACK,
    DATA_SYNC;

    private static final EnumEntries $ENTRIES = DurationKt.enumEntries(values());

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
                throw new HttpException();
        }
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
