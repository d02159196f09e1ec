/*
 * Four comic types, ALL, CE, ISSUE and SPECIAL, with a read-only entries list and a member-less
 * Companion instance, both created at class initialization.
 */
package com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ComicType {
    ALL,
    CE,
    ISSUE,
    SPECIAL;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final ComicType$Companion Companion = new ComicType$Companion();

    public static EnumEntries<ComicType> getEntries() {
        return $ENTRIES;
    }
}
