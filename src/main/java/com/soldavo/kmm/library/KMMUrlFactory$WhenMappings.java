/*
 * Builds a table indexed by KMMEnvironment ordinal that numbers DEV, MEDIA_DEV, MEDIA_TEST and
 * STAGING as cases 1 to 4.
 */
package com.soldavo.kmm.library;

import com.soldavo.kmm.library.model.KMMEnvironment;

/** Maps environment ordinals to switch case indices. */
public abstract class KMMUrlFactory$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Unassigned slots keep Java's default 0, so PROD, ordinal 4, reads 0; a constant missing
        // at runtime is skipped the same way.
        int[] mapping = new int[KMMEnvironment.values().length];
        try {
            mapping[KMMEnvironment.DEV.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[KMMEnvironment.MEDIA_DEV.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[KMMEnvironment.MEDIA_TEST.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[KMMEnvironment.STAGING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
