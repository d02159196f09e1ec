package com.soldavo.android.bean.v4;

import kotlin.enums.EnumEntries;
import kotlin.time.DurationKt;

public enum PromoType {
    ARTIST,
    COLLECTION,
    GENRE,
    PUBLISHER,
    SERIES,
    TAG,
    TITLE,
    EXTERNAL,
    /**
     * UNKNOWN is declared last. Inserting constants before it shifts its ordinal and its position
     * in entries.
     */
    UNKNOWN;

    private static final EnumEntries ENTRIES = DurationKt.enumEntries(values());
    public static final PromoType$Companion Companion = new PromoType$Companion();

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
