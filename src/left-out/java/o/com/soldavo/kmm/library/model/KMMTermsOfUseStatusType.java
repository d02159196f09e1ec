/*
 * Enumerates three terms-of-use statuses, ACTIVE, LOCKED and UNKNOWN, with entries cached at class
 * load and an empty Companion instance.
 */
package o.com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum KMMTermsOfUseStatusType {
    ACTIVE,
    LOCKED,
    UNKNOWN;

    private static final EnumEntries entries = UuidKt.enumEntries(values());
    public static final KMMTermsOfUseStatusType$Companion Companion = new KMMTermsOfUseStatusType$Companion();

    public static EnumEntries getEntries() {
        return entries;
    }
}
