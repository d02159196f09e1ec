/*
 * AccountLockedEvent variant carrying one flag, dismissTerms. Two events are equal when their
 * flags match, and the hash comes from the flag alone.
 */
package com.soldavo.android.feature.termsofuse;

public final class AccountLockedEvent$ShowError implements AccountLockedEvent {
    public final boolean dismissTerms;

    public AccountLockedEvent$ShowError(boolean dismissTerms) {
        this.dismissTerms = dismissTerms;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof AccountLockedEvent$ShowError) && this.dismissTerms == ((AccountLockedEvent$ShowError) other).dismissTerms;
        }
        return true;
    }

    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so only two hash values ever
        // occur.
        return Boolean.hashCode(this.dismissTerms);
    }

    public final String toString() {
        return "ShowError(dismissTerms=" + this.dismissTerms + ")";
    }
}
