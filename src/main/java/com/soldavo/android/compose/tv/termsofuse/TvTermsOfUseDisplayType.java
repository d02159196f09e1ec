package com.soldavo.android.compose.tv.termsofuse;

/**
 * What the TV terms screen tells the user: a title and a message, as string resources.
 */
public abstract class TvTermsOfUseDisplayType {
    public final int titleResId;
    public final int messageResId;

    protected TvTermsOfUseDisplayType(int titleResId, int messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }
}
