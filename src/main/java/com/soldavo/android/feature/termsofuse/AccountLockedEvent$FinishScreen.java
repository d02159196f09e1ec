/*
 * Data-free AccountLockedEvent variant, kept as a shared INSTANCE with a fixed hash and
 * "FinishScreen" as its text.
 */
package com.soldavo.android.feature.termsofuse;

public final class AccountLockedEvent$FinishScreen implements AccountLockedEvent {
    public static final AccountLockedEvent$FinishScreen INSTANCE = new AccountLockedEvent$FinishScreen();

    /**
     * Matches any instance of this class, so a new object equals INSTANCE.
     */
    public final boolean equals(Object other) {
        return this == other || (other instanceof AccountLockedEvent$FinishScreen);
    }

    public final int hashCode() {
        return -350464132;
    }

    public final String toString() {
        return "FinishScreen";
    }
}
