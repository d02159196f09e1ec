package com.soldavo.android.bean;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum ContentType {
    EPISODE,
    TITLE;

    /**
     * Built once from values() and shared by every caller of getEntries().
     */
    private static final EnumEntries entries = UuidKt.enumEntries(values());
    public static final ContentType$Companion Companion = new ContentType$Companion();

    public static EnumEntries getEntries() {
        return entries;
    }
}
