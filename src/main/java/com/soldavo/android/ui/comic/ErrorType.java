/*
 * Two comic setup or memory failure kinds. The entries list is built once from values(), in
 * declaration order.
 */
package com.soldavo.android.ui.comic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ErrorType {
    PLAYBACK_ERROR_COMIC_SETUP,
    PLAYBACK_ERROR_OUT_OF_MEMORY;

    private static final EnumEntries<ErrorType> entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<ErrorType> getEntries() {
        return entries;
    }
}
