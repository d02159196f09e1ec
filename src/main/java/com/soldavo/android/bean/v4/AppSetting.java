/*
 * Enum with two settings; getEntries returns a list built once from values(), in the order NONE
 * then KIDS_MODE.
 */
package com.soldavo.android.bean.v4;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AppSetting {
    NONE,
    KIDS_MODE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
