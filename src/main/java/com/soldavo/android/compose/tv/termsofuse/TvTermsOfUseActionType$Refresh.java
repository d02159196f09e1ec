/*
 * The refresh button action on the terms-of-use screen, which passes the refresh string resource
 * and the loading flag to the base type.
 */
package com.soldavo.android.compose.tv.termsofuse;

import com.soldavo.android.R;

public final class TvTermsOfUseActionType$Refresh extends TvTermsOfUseActionType {
    /**
     * Mirrors the base isLoading value; equals, hashCode and toString read only this field.
     */
    public final boolean loading;

    public TvTermsOfUseActionType$Refresh(boolean loading) {
        super(R.string.tv_refresh_button, loading);
        this.loading = loading;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TvTermsOfUseActionType$Refresh)) {
            return false;
        }
        TvTermsOfUseActionType$Refresh refresh = (TvTermsOfUseActionType$Refresh) obj;
        // Two Refresh actions are equal only when their loading flags match, so Refresh(true) and
        // Refresh(false) are not equal.
        return this.loading == refresh.loading;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.loading);
    }

    @Override
    public final String toString() {
        return "Refresh(loading=" + this.loading + ")";
    }
}
