package com.soldavo.android.analytics.eventmodels;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

/**
 * Borrow kinds; getEntries returns the list built once from values().
 */
public enum BorrowType {
    EST,
    PPU;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
