/*
 * Maps KMMEnvironment ordinals to switch case numbers: DEV 1, MEDIA_DEV 2, MEDIA_TEST 3, STAGING
 * 4. PROD gets no entry, so its slot stays 0, and a switch on PROD takes the default branch.
 */
package o.com.soldavo.kmm.library;

import o.com.soldavo.kmm.library.model.KMMEnvironment;

public abstract class KMMUrlFactory$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[KMMEnvironment.values().length];
        try {
            mapping[KMMEnvironment.DEV.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[KMMEnvironment.MEDIA_DEV.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[KMMEnvironment.MEDIA_TEST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[KMMEnvironment.STAGING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
