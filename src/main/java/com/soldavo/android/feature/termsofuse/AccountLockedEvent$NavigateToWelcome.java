/*
 * Stateless AccountLockedEvent variant, shared through INSTANCE, with a fixed hash and
 * "NavigateToWelcome" as its string form.
 */
package com.soldavo.android.feature.termsofuse;

public final class AccountLockedEvent$NavigateToWelcome implements AccountLockedEvent {
    public static final AccountLockedEvent$NavigateToWelcome INSTANCE = new AccountLockedEvent$NavigateToWelcome();

    /**
     * Any object of this class equals any other, so equals suits comparison with INSTANCE.
     */
    public final boolean equals(Object other) {
        return this == other || (other instanceof AccountLockedEvent$NavigateToWelcome);
    }

    public final int hashCode() {
        return -1372004487;
    }

    public final String toString() {
        return "NavigateToWelcome";
    }
}
