/*
 * Audience filter that analytics events record for a search: adult, children or any.
 */
package com.soldavo.android.analytics.eventmodels;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SearchAudience {
    ADULT,
    ANY,
    CHILDREN;

    /**
     * Built once from values(), so every getEntries call returns this same cached object.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
