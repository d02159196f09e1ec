/*
 * Two borrow kinds, EST and PPU, for analytics event models.
 */
package com.soldavo.android.analytics.eventmodels;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BorrowType {
    EST,
    PPU;

    /**
     * Built once from values(), so getEntries returns the same cached entries on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
