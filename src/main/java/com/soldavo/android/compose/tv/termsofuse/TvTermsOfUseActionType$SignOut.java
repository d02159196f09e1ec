/*
 * Describes the sign-out button: the base class gets the sign-out string resource and the caller's
 * loading flag, and equals, hashCode and toString use only that flag.
 */
package com.soldavo.android.compose.tv.termsofuse;

import com.soldavo.android.R;

public final class TvTermsOfUseActionType$SignOut extends TvTermsOfUseActionType {
    /**
     * Same value as the base isLoading. Equality and hashing depend only on it, so SignOut(true)
     * equals any other SignOut(true).
     */
    public final boolean loading;

    public TvTermsOfUseActionType$SignOut(boolean loading) {
        super(R.string.tv_sign_out_button, loading);
        this.loading = loading;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TvTermsOfUseActionType$SignOut)) {
            return false;
        }
        TvTermsOfUseActionType$SignOut signOut = (TvTermsOfUseActionType$SignOut) obj;
        // The instanceof check above already turns away null and other action subtypes, so
        // Refresh(true) never equals SignOut(true) even with the same flag.
        return this.loading == signOut.loading;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.loading);
    }

    @Override
    public final String toString() {
        return "SignOut(loading=" + this.loading + ")";
    }
}
