package com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import kotlin.time.DurationKt;

public enum FavoriteItemType {
    ALL,
    ARTIST,
    SERIES,
    TITLE;

    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final EnumEntries $ENTRIES = DurationKt.enumEntries(values());

    public static EnumEntries<FavoriteItemType> getEntries() {
        return $ENTRIES;
    }
}
