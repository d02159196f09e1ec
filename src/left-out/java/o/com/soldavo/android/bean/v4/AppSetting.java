/*
 * Two settings, NONE and KIDS_MODE; the entries object is built once from values() when the class
 * loads.
 */
package o.com.soldavo.android.bean.v4;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum AppSetting {
    NONE,
    KIDS_MODE;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
