package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Four update kinds, SET, ADD, DELETE and UPDATE, listed by getEntries in declaration order.
 */
public enum MessageUpdateMethod {
    SET,
    ADD,
    DELETE,
    UPDATE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
