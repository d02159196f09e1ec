/*
 * AccountLockedEvent variant with no data, offered as a single INSTANCE with a constant hash and
 * "NavigateToHome" text.
 */
package com.soldavo.android.feature.termsofuse;

public final class AccountLockedEvent$NavigateToHome implements AccountLockedEvent {
    public static final AccountLockedEvent$NavigateToHome INSTANCE = new AccountLockedEvent$NavigateToHome();

    /**
     * Equality is by type, so separately created objects still compare equal.
     */
    public final boolean equals(Object other) {
        return this == other || (other instanceof AccountLockedEvent$NavigateToHome);
    }

    public final int hashCode() {
        return -2020016088;
    }

    public final String toString() {
        return "NavigateToHome";
    }
}
