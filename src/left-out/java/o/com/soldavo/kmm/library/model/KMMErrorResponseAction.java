/*
 * Enumerates eight actions: NONE, plus failures for borrow, hold and request limits and a
 * provisional patron restriction, with an entries list cached at class load.
 */
package o.com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum KMMErrorResponseAction {
    NONE,
    BORROW_FAILED_MAX_HOLDS,
    BORROW_FAILED_HOLD_REQUIRED,
    BORROW_FAILED_REQUEST_REQUIRED,
    BORROW_FAILED_NO_EST_LICENSES,
    HOLD_FAILED_MAX_HOLDS,
    REQUEST_FAILED_MAX_REQUESTS,
    PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED;

    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
