/*
 * Maps each Environment ordinal to a switch case: PROD to 1, STAGING to 2 and any other to 0, so
 * BrazeUtilsKt can choose its API key.
 */
package com.soldavo.android.service.platform.braze;

import com.soldavo.android.bean.Environment;

public abstract class BrazeUtilsKt$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Environment.values().length];
        try {
            mapping[Environment.PROD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[Environment.STAGING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
