/*
 * The base for terms-of-use button actions, holding the string resource id of the button label and
 * whether the action is loading.
 */
package com.soldavo.android.compose.tv.termsofuse;

public abstract class TvTermsOfUseActionType {
    public final int buttonResId;
    public final boolean isLoading;

    public TvTermsOfUseActionType(int buttonResId, boolean isLoading) {
        this.buttonResId = buttonResId;
        this.isLoading = isLoading;
    }
}
