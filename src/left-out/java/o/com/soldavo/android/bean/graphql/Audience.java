/*
 * Two-value audience filter whose constants are cached once as an EnumEntries list built from
 * values().
 */
package o.com.soldavo.android.bean.graphql;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum Audience {
    ALL,
    CHILDREN;

    private static final EnumEntries $ENTRIES = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
