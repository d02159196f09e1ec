package com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import kotlin.time.DurationKt;

public enum Audience {
    ALL,
    CHILDREN;

    /**
     * Built once in declaration order: ALL, then CHILDREN.
     */
    private static final EnumEntries $ENTRIES = DurationKt.enumEntries(values());

    public static EnumEntries<Audience> getEntries() {
        return $ENTRIES;
    }
}
