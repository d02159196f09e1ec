/*
 * Immutable count of borrows remaining with a message to show for it; a negative count marks the
 * value invalid, and invalidInstance supplies one with -1.
 */
package com.soldavo.android.bean;

import java.io.Serializable;

public final class LendingInfo implements Serializable {
    public final int borrowsRemaining;
    public final String borrowsRemainingMessage;

    public LendingInfo(int borrowsRemaining, String borrowsRemainingMessage) {
        this.borrowsRemaining = borrowsRemaining;
        this.borrowsRemainingMessage = borrowsRemainingMessage;
    }

    /**
     * Placeholder for a patron whose lending info could not be fetched; isValid() is false for it.
     */
    public static LendingInfo invalidInstance() {
        return new LendingInfo(-1, "");
    }

    public final boolean isValid() {
        // Zero still counts as valid: isValid is true for 0 and false only below it, as with -1.
        return this.borrowsRemaining >= 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LendingInfo)) {
            return false;
        }
        LendingInfo lendingInfo = (LendingInfo) other;
        // The message is dereferenced, so it must not be null for equals or hashCode.
        return this.borrowsRemaining == lendingInfo.borrowsRemaining && this.borrowsRemainingMessage.equals(lendingInfo.borrowsRemainingMessage);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // With 3 borrows and message m this gives (3*31 + m.hashCode())*31; the final multiply
        // keeps every result a multiple of 31.
        return (Integer.hashCode(this.borrowsRemaining) * 31 + this.borrowsRemainingMessage.hashCode()) * 31;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("LendingInfo(borrowsRemaining=");
        sb.append(this.borrowsRemaining);
        sb.append(", borrowsRemainingMessage=");
        sb.append(this.borrowsRemainingMessage);
        sb.append(", enabledKindsMessage=)");
        return sb.toString();
    }
}
