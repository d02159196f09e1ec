/*
 * Filter for the kind of favorite item, with four constants exposed as an EnumEntries list built
 * once from values().
 */
package o.com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum FavoriteItemType {
    ALL,
    ARTIST,
    SERIES,
    TITLE;
    
    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
