/*
 * Six scope constants with ordinals 0 to 5, EMPTY_ARRAY first and NULL last; getEntries returns
 * the list built from values().
 */
package com.soldavo.kmm.library.json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum JSONStringer$Scope {
    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    EMPTY_OBJECT,
    DANGLING_KEY,
    NONEMPTY_OBJECT,
    NULL;
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
