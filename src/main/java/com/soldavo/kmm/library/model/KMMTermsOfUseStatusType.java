/*
 * Three status constants, ACTIVE at ordinal 0, LOCKED at 1 and UNKNOWN at 2; getEntries returns
 * the entries list from values().
 */
package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMTermsOfUseStatusType {
    ACTIVE,
    LOCKED,
    UNKNOWN;
    
    public static final KMMTermsOfUseStatusType$Companion Companion = new KMMTermsOfUseStatusType$Companion();
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
