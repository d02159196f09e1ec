/*
 * Immutable value holding three ints (title, message, buttonLabel) and an action type. Its equals,
 * hashCode and toString cover all four fields, so two states with the same numbers and an equal
 * action type are interchangeable.
 */
package o.com.soldavo.android.feature.termsofuse;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;
import com.google.common.base.Ascii;

public final class TermsDialogUiState {
    public final Ascii actionType;
    public final int buttonLabel;
    public final int message;
    public final int title;

    /**
     * Parameters run title, message, buttonLabel, actionType, which differs from the field
     * declaration order; positional callers must follow this order.
     */
    public TermsDialogUiState(int title, int message, int buttonLabel, Ascii actionType) {
        this.title = title;
        this.message = message;
        this.buttonLabel = buttonLabel;
        this.actionType = actionType;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TermsDialogUiState)) {
            return false;
        }

        TermsDialogUiState termsDialogUiState = (TermsDialogUiState) other;
        // actionType must be non-null, as equals calls a method on it; for Continue and Review,
        // any instance of the same class matches.
        return this.title == termsDialogUiState.title && this.message == termsDialogUiState.message && this.buttonLabel == termsDialogUiState.buttonLabel && this.actionType.equals(termsDialogUiState.actionType);
    }

    public final int hashCode() {
        // The seed is title times 31, since Integer.hashCode returns the int itself (title 2 gives
        // 62); message and buttonLabel are then folded in, and actionType's hash is added last.
        return this.actionType.hashCode() + Scale$$ExternalSyntheticOutline0.m$2(this.buttonLabel, Scale$$ExternalSyntheticOutline0.m$2(this.message, Integer.hashCode(this.title) * 31, 31), 31);
    }

    public final String toString() {
        return "TermsDialogUiState(title=" + this.title + ", message=" + this.message + ", buttonLabel=" + this.buttonLabel + ", actionType=" + this.actionType + ")";
    }
}
