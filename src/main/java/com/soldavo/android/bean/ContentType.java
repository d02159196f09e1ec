/*
 * Two content kinds, EPISODE and TITLE, with a lenient name lookup that never throws.
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContentType {
    EPISODE,
    TITLE;

    /**
     * Built from values(), so entries follow declaration order.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final ContentType$Companion Companion = new ContentType$Companion();

    /**
     * Unknown or null names give TITLE.
     */
    public static ContentType fromString(String name) {
        try {
            // valueOf matches case-sensitively, so a lowercase name such as "episode" also falls
            // back to TITLE.
            return valueOf(name);
        } catch (Throwable t) {
            return TITLE;
        }
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
