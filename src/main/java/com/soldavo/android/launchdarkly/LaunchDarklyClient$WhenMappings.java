/*
 * Maps each Environment ordinal to a switch case number: PROD gets 1 and the others stay 0. A
 * missing PROD constant is tolerated.
 */
package com.soldavo.android.launchdarkly;

import com.soldavo.android.bean.Environment;

public abstract class LaunchDarklyClient$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Environment.values().length];
        try {
            mapping[Environment.PROD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
