package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

/**
 * How a message list update applies: set, add, delete or update.
 */
public enum MessageUpdateMethod {
    SET,
    ADD,
    DELETE,
    UPDATE;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
