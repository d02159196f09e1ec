/*
 * Enumerates four terms-of-use reasons: MAJOR_UPDATE, MINOR_UPDATE, ALREADY_ACCEPTED and UNKNOWN,
 * with entries cached at class load and an empty Companion instance.
 */
package o.com.soldavo.kmm.library.model;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum KMMTermsOfUseReasonType {
    MAJOR_UPDATE,
    MINOR_UPDATE,
    ALREADY_ACCEPTED,
    UNKNOWN;

    private static final EnumEntries entries = UuidKt.enumEntries(values());
    public static final KMMTermsOfUseReasonType$Companion Companion = new KMMTermsOfUseReasonType$Companion();

    public static EnumEntries getEntries() {
        return entries;
    }
}
