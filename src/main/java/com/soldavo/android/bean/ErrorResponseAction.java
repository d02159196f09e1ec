/*
 * Outcomes an error response can carry, from NONE through borrow, hold and request failures;
 * getEntries lists them in declaration order, built once from values().
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ErrorResponseAction {
    NONE,
    BORROW_FAILED_MAX_HOLDS,
    BORROW_FAILED_HOLD_REQUIRED,
    BORROW_FAILED_REQUEST_REQUIRED,
    BORROW_FAILED_NO_EST_LICENSES,
    HOLD_FAILED_MAX_HOLDS,
    REQUEST_FAILED_MAX_REQUESTS,
    PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
