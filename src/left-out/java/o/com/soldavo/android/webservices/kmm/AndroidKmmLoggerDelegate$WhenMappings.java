/*
 * Builds a table from KMMLogLevel ordinals to switch case numbers, INFO to 1 and ERROR to 2, so a
 * switch on a level can index this array; any other slot stays 0.
 */
package o.com.soldavo.android.webservices.kmm;

import o.com.soldavo.kmm.library.log.KMMLogLevel;

public abstract class AndroidKmmLoggerDelegate$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[KMMLogLevel.values().length];
        try {
            mapping[KMMLogLevel.INFO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[KMMLogLevel.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
