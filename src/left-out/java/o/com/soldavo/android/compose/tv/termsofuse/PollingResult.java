package o.com.soldavo.android.compose.tv.termsofuse;

import o.kotlin.enums.EnumEntries;
import o.kotlin.uuid.UuidKt;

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
