/*
 * Eight action constants, NONE at ordinal 0 followed by seven named for failed borrow, hold,
 * request or provisional-patron actions; getEntries returns the list from values().
 */
package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMErrorResponseAction {
    NONE,
    BORROW_FAILED_MAX_HOLDS,
    BORROW_FAILED_HOLD_REQUIRED,
    BORROW_FAILED_REQUEST_REQUIRED,
    BORROW_FAILED_NO_EST_LICENSES,
    HOLD_FAILED_MAX_HOLDS,
    REQUEST_FAILED_MAX_REQUESTS,
    PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED;
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
