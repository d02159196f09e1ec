/*
 * Defines the two log levels, INFO and ERROR, with an entries list cached at class load.
 */
package o.com.soldavo.kmm.library.log;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum KMMLogLevel {
    INFO,
    ERROR;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
