/*
 * Two message states, none or an empty search result, with their entries list built once at class
 * load.
 */
package com.soldavo.android.controller.registration;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MessageType {
    NO_MESSAGE, EMPTY_SEARCH_RESULT_MESSAGE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
