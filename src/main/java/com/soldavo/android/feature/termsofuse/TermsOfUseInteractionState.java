/*
 * Immutable pair of a scroll percentage and a showAcceptDecline flag, with value equality. The
 * no-argument constructor yields 0.0f and false.
 */
package com.soldavo.android.feature.termsofuse;

public final class TermsOfUseInteractionState {
    public final float scrollPercentage;
    public final boolean showAcceptDecline;

    public TermsOfUseInteractionState() {
        this(0.0f, false);
    }

    public TermsOfUseInteractionState(float scrollPercentage, boolean showAcceptDecline) {
        this.scrollPercentage = scrollPercentage;
        this.showAcceptDecline = showAcceptDecline;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TermsOfUseInteractionState)) {
            return false;
        }

        TermsOfUseInteractionState state = (TermsOfUseInteractionState) other;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which keeps equals consistent with Float.hashCode.
        return Float.compare(scrollPercentage, state.scrollPercentage) == 0 &&
                showAcceptDecline == state.showAcceptDecline;
    }

    public final int hashCode() {
        // Example: the default state has 0.0f, which hashes to 0, and false, which hashes to 1237,
        // for a total of 1237.
        return Boolean.hashCode(showAcceptDecline) +
                (Float.hashCode(scrollPercentage) * 31);
    }

    public final String toString() {
        return "TermsOfUseInteractionState(scrollPercentage=" + scrollPercentage +
                ", showAcceptDecline=" + showAcceptDecline + ")";
    }
}
