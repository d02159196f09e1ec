/*
 * Enumerates six scope states, named for empty and nonempty arrays and objects, a dangling key,
 * and null, with entries cached at class load.
 */
package o.com.soldavo.kmm.library.json;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum JSONStringer$Scope {
    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    EMPTY_OBJECT,
    DANGLING_KEY,
    NONEMPTY_OBJECT,
    NULL;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
