package com.soldavo.android.webservices;

import kotlin.enums.EnumEntries;
import kotlin.time.DurationKt;

/**
 * Declared order sets ordinals: ANY 0, CHILDREN 1, ADULT 2.
 */
public enum WebServiceAudience {
    ANY,
    CHILDREN,
    ADULT;
    
    private static final EnumEntries $ENTRIES = DurationKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
