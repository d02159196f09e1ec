package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.time.DurationKt;

/**
 * Unlike Method, has no HEAD, and DELETE comes before PUT.
 */
public enum KMMHttpMethod {
    GET,
    POST,
    DELETE,
    PUT;
    
    private static final EnumEntries $ENTRIES = DurationKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
