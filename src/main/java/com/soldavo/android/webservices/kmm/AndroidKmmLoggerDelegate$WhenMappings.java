/*
 * Builds a table indexed by KMMLogLevel ordinal, giving INFO the case 1 and ERROR the case 2.
 */
package com.soldavo.android.webservices.kmm;

import com.soldavo.kmm.library.log.KMMLogLevel;

/** Maps log level ordinals to switch case indices. */
public abstract class AndroidKmmLoggerDelegate$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[KMMLogLevel.values().length];
        // A constant missing at runtime raises NoSuchFieldError, which is swallowed so its slot
        // keeps the array default of 0.
        try {
            mapping[KMMLogLevel.INFO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[KMMLogLevel.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
