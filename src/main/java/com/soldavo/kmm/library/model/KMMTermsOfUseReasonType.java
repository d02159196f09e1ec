/*
 * Four reason constants, MAJOR_UPDATE through ALREADY_ACCEPTED at ordinals 0 to 2 and UNKNOWN last
 * at 3; getEntries returns the values() list.
 */
package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMTermsOfUseReasonType {
    MAJOR_UPDATE,
    MINOR_UPDATE,
    ALREADY_ACCEPTED,
    UNKNOWN;
    
    public static final KMMTermsOfUseReasonType$Companion Companion = new KMMTermsOfUseReasonType$Companion();
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
