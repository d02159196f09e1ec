/*
 * Eleven hold states from APPROVED to EXPIRED; the entries object is built once from values() at
 * class load and returned by getEntries.
 */
package o.com.soldavo.android.bean.v4;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum HoldStatus {
    APPROVED,
    REQUESTED,
    DENIED,
    WAITING,
    SUSPENDED,
    SNOOZED,
    RESERVED,
    BORROWED,
    CANCELED,
    DECLINED,
    EXPIRED;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
