/*
 * Immutable state of the terms dialog: three int values for title, message and button label plus
 * an action type, compared and hashed by all four fields.
 */
package com.soldavo.android.feature.termsofuse;

public final class TermsDialogUiState {
    public final TermsDialogActionType actionType;
    public final int buttonLabel;
    public final int message;
    public final int title;

    public TermsDialogUiState(int title, int message, int buttonLabel, TermsDialogActionType actionType) {
        this.title = title;
        this.message = message;
        this.buttonLabel = buttonLabel;
        this.actionType = actionType;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TermsDialogUiState)) {
            return false;
        }
        TermsDialogUiState other = (TermsDialogUiState) obj;
        // actionType must not be null, since both equals and hashCode call its methods.
        return this.title == other.title && this.message == other.message && this.buttonLabel == other.buttonLabel && this.actionType.equals(other.actionType);
    }

    public final int hashCode() {
        // Title 1, message 2 and label 3 give ((1*31+2)*31+3)*31 = 31806, then the action type's
        // hash is added; sums wrap on overflow.
        return ((Integer.hashCode(this.title) * 31 + Integer.hashCode(this.message)) * 31 + Integer.hashCode(this.buttonLabel)) * 31 + this.actionType.hashCode();
    }

    public final String toString() {
        return "TermsDialogUiState(title=" + this.title + ", message=" + this.message + ", buttonLabel=" + this.buttonLabel + ", actionType=" + this.actionType + ")";
    }
}
