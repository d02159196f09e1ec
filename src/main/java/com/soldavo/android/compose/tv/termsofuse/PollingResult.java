/*
 * Lists the five outcomes that a terms-of-use poll can report.
 */
package com.soldavo.android.compose.tv.termsofuse;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PollingResult {
    Idle,
    TermsAccepted,
    AccountLocked,
    TermsRequired,
    Error;

    /**
     * Built once from values(), so getEntries returns the same list on every call without copying
     * the array again.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
