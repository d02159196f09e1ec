/*
 * Names five tutorial kinds, including NONE. getEntries returns them as a Kotlin EnumEntries list,
 * which the static initializer builds once from values().
 */
package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TutorialType {

    NONE,
    KIDS_MODE,
    COMIC_READER,
    TRADITIONAL_MANGA,
    WESTERNIZED_MANGA;

    private static final EnumEntries<TutorialType> ENTRIES;

    public static EnumEntries<TutorialType> getEntries() {
        return ENTRIES;
    }

    static {
        TutorialType[] values = TutorialType.values();

        ENTRIES = EnumEntriesKt.enumEntries(values);
    }
}
