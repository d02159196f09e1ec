/*
 * Enum of nine promotion kinds, with UNKNOWN last. ENTRIES is built from values() before Companion
 * is created, because static fields initialize in textual order after the constants.
 */
package com.soldavo.android.bean.v4;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PromoType {
    ARTIST,
    COLLECTION,
    GENRE,
    PUBLISHER,
    SERIES,
    TAG,
    TITLE,
    EXTERNAL,
    UNKNOWN;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final PromoType$Companion Companion = new PromoType$Companion();

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
