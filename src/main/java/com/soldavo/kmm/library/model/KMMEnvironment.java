/*
 * Five environments with ordinals 0 to 4; KMMUrlFactory$WhenMappings gives cases to the first four
 * and leaves PROD at 0.
 */
package com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KMMEnvironment {
    DEV,
    MEDIA_DEV,
    MEDIA_TEST,
    STAGING,
    PROD;
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
