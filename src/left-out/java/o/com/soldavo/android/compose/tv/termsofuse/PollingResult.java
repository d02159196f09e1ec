package o.com.soldavo.android.compose.tv.termsofuse;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

public enum PollingResult {
    Idle,
    TermsAccepted,
    AccountLocked,
    TermsRequired,
    Error;

    /**
     * Built once from values(), so getEntries() returns the same list on every call.
     */
    private static final EnumEntries entries = UuidKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
