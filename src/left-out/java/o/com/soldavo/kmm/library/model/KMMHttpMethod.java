/*
 * Lists four HTTP verbs, GET, POST, DELETE and PUT, with entries cached once at class load.
 */
package o.com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum KMMHttpMethod {
    GET,
    POST,
    DELETE,
    PUT;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
