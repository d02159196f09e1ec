/*
 * Three terms-of-use statuses, ACTIVE, LOCKED and UNKNOWN; the static block runs after the
 * constants exist, so it builds the entries list from all three, then creates the member-less
 * Companion.
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TermsOfUseStatusType {
    ACTIVE,
    LOCKED,
    UNKNOWN;

    private static final EnumEntries<TermsOfUseStatusType> $ENTRIES;
    public static final TermsOfUseStatusType$Companion Companion;

    static {
        $ENTRIES = EnumEntriesKt.enumEntries(values());
        Companion = new TermsOfUseStatusType$Companion();
    }

    public static EnumEntries<TermsOfUseStatusType> getEntries() {
        return $ENTRIES;
    }
}
