/*
 * Four HTTP methods ordered GET, POST, DELETE, PUT, so their ordinals differ from those of Method,
 * which also has HEAD.
 */
package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMHttpMethod {
    GET,
    POST,
    DELETE,
    PUT;
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
