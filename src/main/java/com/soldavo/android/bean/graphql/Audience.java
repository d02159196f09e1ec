/*
 * Two audience values, ALL and CHILDREN, with a read-only entries list built once at class load.
 */
package com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Audience {
    ALL,
    CHILDREN;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Audience> getEntries() {
        return $ENTRIES;
    }
}
