package com.soldavo.android.bean;

import com.soldavo.android.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Menu entries from borrowed items through history, each bound to an Android string resource id
 * for its label; getEntries keeps declaration order.
 */
public enum MyHooplaMenuItemType {
    BORROWED(R.string.tab_borrowed),
    HOLD(R.string.holds_label),
    REQUESTS(R.string.title_requests_tab_label),
    FAVORITES(R.string.tab_favorites),
    HISTORY(R.string.tab_history);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    /**
     * An R.string id, not text; it must be resolved through a Context before display.
     */
    private final int labelResourceId;

    MyHooplaMenuItemType(int labelResourceId) {
        this.labelResourceId = labelResourceId;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getLabelResourceId() {
        return this.labelResourceId;
    }
}
