/*
 * Enumerates three audience values, ANY, CHILDREN and ADULT, with an entries list cached once at
 * class load.
 */
package o.com.soldavo.android.webservices;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum WebServiceAudience {
    ANY,
    CHILDREN,
    ADULT;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
