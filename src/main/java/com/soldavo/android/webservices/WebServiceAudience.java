/*
 * Three audience constants; getEntries hands back a single entries list created from values() when
 * the enum initialises.
 */
package com.soldavo.android.webservices;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WebServiceAudience {
    ANY,
    CHILDREN,
    ADULT;
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
