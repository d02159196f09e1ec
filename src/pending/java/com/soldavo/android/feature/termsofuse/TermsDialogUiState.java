package com.soldavo.android.feature.termsofuse;

import androidx.compose.runtime.Anchor$$ExternalSyntheticOutline0;

import kotlin.ExceptionsKt;

public final class TermsDialogUiState {
    public final ExceptionsKt actionType;
    public final int buttonLabel;
    public final int message;
    public final int title;

    /**
     * actionType must not be null, because equals and hashCode both dereference it without a
     * check.
     */
    public TermsDialogUiState(int title, int message, int buttonLabel, ExceptionsKt actionType) {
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
        // Integer fields compare by value. actionType uses its own equals, which for the singleton
        // action types matches any instance.
        return this.title == other.title && this.message == other.message && this.buttonLabel == other.buttonLabel && this.actionType.equals(other.actionType);
    }

    public final int hashCode() {
        // Built from every field that equals compares, so states that compare equal also hash
        // equally.
        return this.actionType.hashCode() + Anchor$$ExternalSyntheticOutline0.m(this.buttonLabel, Anchor$$ExternalSyntheticOutline0.m(this.message, Integer.hashCode(this.title) * 31, 31), 31);
    }

    public final String toString() {
        return "TermsDialogUiState(title=" + this.title + ", message=" + this.message + ", buttonLabel=" + this.buttonLabel + ", actionType=" + this.actionType + ")";
    }
}
