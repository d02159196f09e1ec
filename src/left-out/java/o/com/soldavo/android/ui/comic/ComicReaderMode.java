/*
 * Two ways of reading a comic: page by page or panel by panel.
 */
package o.com.soldavo.android.ui.comic;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum ComicReaderMode {
    PAGE,
    PANEL;

    /**
     * The entries are built once from `values()`, in declaration order: PAGE, then PANEL.
     */
    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
