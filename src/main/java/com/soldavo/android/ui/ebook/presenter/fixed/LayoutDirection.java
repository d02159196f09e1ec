/*
 * Two constants, LTR and RTL, also exposed as a Kotlin EnumEntries list built once from values().
 */
package com.soldavo.android.ui.ebook.presenter.fixed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LayoutDirection {
    LTR, RTL;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
