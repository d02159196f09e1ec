/*
 * Two reading modes, PAGE and PANEL. The entries list is built once from values(), in declaration
 * order.
 */
package com.soldavo.android.ui.comic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ComicReaderMode {
    PAGE,
    PANEL;

    private static final EnumEntries<ComicReaderMode> entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<ComicReaderMode> getEntries() {
        return entries;
    }
}
