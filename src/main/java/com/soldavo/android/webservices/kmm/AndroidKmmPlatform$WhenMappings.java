/*
 * Maps each Environment constant's ordinal to a fixed case number from 1 to 5 for switches on
 * Environment. Each entry sits in its own try, so a constant missing at runtime raises
 * NoSuchFieldError and leaves its slot at 0. An added constant also stays at 0, which selects the
 * default case.
 */
package com.soldavo.android.webservices.kmm;

import com.soldavo.android.bean.Environment;

public abstract class AndroidKmmPlatform$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Environment.values().length];
        try {
            mapping[Environment.DEV.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            mapping[Environment.STAGING.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            mapping[Environment.PROD.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            mapping[Environment.MEDIA_DEV.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            mapping[Environment.MEDIA_TEST.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
