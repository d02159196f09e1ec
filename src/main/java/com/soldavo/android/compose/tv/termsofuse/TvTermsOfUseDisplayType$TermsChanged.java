/*
 * Pairs a title and a message string resource for a terms screen state and passes both to the
 * parent display type.
 */
package com.soldavo.android.compose.tv.termsofuse;

import com.soldavo.android.R;

/**
 * Only two instances exist, ACCOUNT_LOCKED and INSTANCE. They differ in their title and message
 * resources.
 */
public final class TvTermsOfUseDisplayType$TermsChanged extends TvTermsOfUseDisplayType {
    public static final TvTermsOfUseDisplayType$TermsChanged ACCOUNT_LOCKED;
    public static final TvTermsOfUseDisplayType$TermsChanged INSTANCE;

    static {
        // Both are built in the static block when the class loads, so callers share them rather
        // than creating new ones.
        ACCOUNT_LOCKED = new TvTermsOfUseDisplayType$TermsChanged(R.string.tv_account_locked_title, R.string.tv_account_locked_message);
        INSTANCE = new TvTermsOfUseDisplayType$TermsChanged(R.string.tv_terms_changed_title, R.string.tv_terms_changed_message);
    }

    public TvTermsOfUseDisplayType$TermsChanged(int titleResId, int messageResId) {
        super(titleResId, messageResId);
    }
}
