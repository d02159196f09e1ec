/*
 * Four favorite item kinds; getEntries returns one list built from values() at class load, in
 * declaration order with ALL first.
 */
package com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FavoriteItemType {
    ALL,
    ARTIST,
    SERIES,
    TITLE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FavoriteItemType> getEntries() {
        return $ENTRIES;
    }
}
