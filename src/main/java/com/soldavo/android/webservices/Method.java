/*
 * Lists five request methods as constants; getEntries returns the entries list built once from
 * values() when the enum loads.
 */
package com.soldavo.android.webservices;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Method {
    GET,
    HEAD,
    POST,
    PUT,
    DELETE;
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
