package o.com.soldavo.android.compose.tv.termsofuse;

import com.soldavo.android.R;

import androidx.compose.runtime.changelist.Operation;

/**
 * Only two instances exist, ACCOUNT_LOCKED and INSTANCE. They differ in their title and message
 * resources; the other two arguments are the same for both.
 */
public final class TvTermsOfUseDisplayType$TermsChanged extends Operation {
    public static final TvTermsOfUseDisplayType$TermsChanged ACCOUNT_LOCKED;
    public static final TvTermsOfUseDisplayType$TermsChanged INSTANCE;

    static {
        ACCOUNT_LOCKED = new TvTermsOfUseDisplayType$TermsChanged(R.string.tv_account_locked_title, R.string.tv_account_locked_message, 1, (byte) 0);
        INSTANCE = new TvTermsOfUseDisplayType$TermsChanged(R.string.tv_terms_changed_title, R.string.tv_terms_changed_message, 1, (byte) 0);
    }

    public TvTermsOfUseDisplayType$TermsChanged(int i, int i1, int i2, byte b) {
        super(i, i1, i2, b);
    }
}
