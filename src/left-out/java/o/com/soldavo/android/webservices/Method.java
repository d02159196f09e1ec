/*
 * Lists the HTTP request verbs as enum constants, with an entries list built once from values() at
 * class load.
 */
package o.com.soldavo.android.webservices;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum Method {
    GET,
    HEAD,
    POST,
    PUT,
    DELETE;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
