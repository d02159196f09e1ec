/*
 * Home menu entries, each bound to the Android string resource id of its label. getEntries returns
 * them in declaration order, HOME first and MUSIC last, from a list built once from values().
 */
package com.soldavo.android.bean;

import com.soldavo.android.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HomeMenuItemType {
    HOME(R.string.tab_home),
    AUDIOBOOK(R.string.audiobooks_header_menu_item_title),
    EBOOK(R.string.ebooks_header_menu_item_title),
    MOVIE(R.string.movies_header_menu_item_title),
    TELEVISION(R.string.television_header_menu_item_title),
    COMIC(R.string.comics_header_menu_item_title),
    BINGEPASS(R.string.bingepasses_header_menu_item_title),
    MUSIC(R.string.music_header_menu_item_title);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    /**
     * Holds an R.string id, not text; it must be resolved through a Context before being shown.
     */
    private final int labelResourceId;

    HomeMenuItemType(int labelResourceId) {
        this.labelResourceId = labelResourceId;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getLabelResourceId() {
        return this.labelResourceId;
    }
}
