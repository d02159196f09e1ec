/*
 * Maps each ForegroundServiceType ordinal to a switch case number: MEDIA_PLAYBACK maps to 1,
 * DATA_SYNC maps to 2, and any other ordinal stays 0.
 */
package com.soldavo.android.ui.util;

public abstract class ServiceCompat$ForegroundServiceType$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[ServiceCompat.ForegroundServiceType.values().length];
        // Catching NoSuchFieldError means a missing constant leaves its slot at 0 rather than
        // failing class initialization.
        try {
            mapping[ServiceCompat.ForegroundServiceType.MEDIA_PLAYBACK.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[ServiceCompat.ForegroundServiceType.DATA_SYNC.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
