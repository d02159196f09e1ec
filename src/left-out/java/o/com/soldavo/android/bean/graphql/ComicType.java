/*
 * Comic format filter with four constants, a member-less Companion instance, and the constants
 * cached once as an EnumEntries list built from values().
 */
package o.com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum ComicType {
    ALL,
    CE,
    ISSUE,
    SPECIAL;
    
    public static final ComicType$Companion Companion = new ComicType$Companion();
    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
