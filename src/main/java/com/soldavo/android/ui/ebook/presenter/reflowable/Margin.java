/*
 * Three margin sizes, each holding an integer resource id rather than a margin value, with a
 * Kotlin entries list cached in declaration order.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import com.soldavo.android.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Margin {
    SMALL(R.integer.reader_margin_rl_small), MEDIUM(R.integer.reader_margin_rl_medium), LARGE(R.integer.reader_margin_rl_large);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    private final int marginResourceId;

    Margin(int marginRl) {
        this.marginResourceId = marginRl;
    }

    /**
     * Returns the R.integer id; callers must resolve it through Resources to get the actual
     * number.
     */
    public final int getMarginResourceId() {
        return marginResourceId;
    }
}
