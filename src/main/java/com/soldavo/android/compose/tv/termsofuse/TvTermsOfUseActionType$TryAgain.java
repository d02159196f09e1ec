/*
 * The try-again button action on the terms-of-use screen, which passes the try-again string
 * resource and the loading flag to the base type.
 */
package com.soldavo.android.compose.tv.termsofuse;

import com.soldavo.android.R;

public final class TvTermsOfUseActionType$TryAgain extends TvTermsOfUseActionType {
    /**
     * Mirrors the base isLoading value; equals, hashCode and toString read only this field.
     */
    public final boolean loading;

    public TvTermsOfUseActionType$TryAgain(boolean loading) {
        super(R.string.tv_try_again_button, loading);
        this.loading = loading;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TvTermsOfUseActionType$TryAgain)) {
            return false;
        }
        TvTermsOfUseActionType$TryAgain tryAgain = (TvTermsOfUseActionType$TryAgain) obj;
        // Two TryAgain actions are equal only when their loading flags match, so TryAgain(true)
        // and TryAgain(false) are not equal.
        return this.loading == tryAgain.loading;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.loading);
    }

    @Override
    public final String toString() {
        return "TryAgain(loading=" + this.loading + ")";
    }
}
