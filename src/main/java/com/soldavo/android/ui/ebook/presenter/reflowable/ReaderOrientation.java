/*
 * Two constants, HORIZONTAL and VERTICAL, also exposed as a Kotlin EnumEntries list built once
 * from values().
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ReaderOrientation {
    HORIZONTAL, VERTICAL;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
