/*
 * Lists three book presenter kinds (reflowable, comic and fixed layout), also exposed as a Kotlin
 * EnumEntries list.
 */
package com.soldavo.android.ui.ebook.test;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BookPresenterType {

    REFLOWABLE,
    COMIC,
    FIXEDLAYOUT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

}
