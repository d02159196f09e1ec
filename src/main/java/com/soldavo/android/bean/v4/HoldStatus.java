/*
 * Enum of eleven hold states; getEntries returns them in declaration order, so inserting or
 * reordering constants also shifts each one's ordinal().
 */
package com.soldavo.android.bean.v4;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HoldStatus {
    APPROVED,
    REQUESTED,
    DENIED,
    WAITING,
    SUSPENDED,
    SNOOZED,
    RESERVED,
    BORROWED,
    CANCELED,
    DECLINED,
    EXPIRED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
