/*
 * Maps each Environment ordinal to a switch case number: DEV 1, STAGING 2, PROD 3, MEDIA_DEV 4,
 * MEDIA_TEST 5, so a switch over Environment can index this array.
 */
package o.com.soldavo.android.webservices.kmm;

import com.soldavo.android.bean.Environment;

public abstract class AndroidKmmPlatform$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Environment.values().length];
        // Each entry is set in its own try, so a constant absent at run time leaves its slot 0
        // instead of failing the static initializer.
        try {
            mapping[Environment.DEV.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Environment.STAGING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Environment.PROD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Environment.MEDIA_DEV.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Environment.MEDIA_TEST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
