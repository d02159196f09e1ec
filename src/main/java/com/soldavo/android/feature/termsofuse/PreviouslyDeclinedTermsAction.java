/*
 * Abstract base with two empty nested subclasses, AccountReactivated and Error, which add no
 * fields or methods.
 */
package com.soldavo.android.feature.termsofuse;

public abstract class PreviouslyDeclinedTermsAction {

    public static final class AccountReactivated extends PreviouslyDeclinedTermsAction {
    }

    public static final class Error extends PreviouslyDeclinedTermsAction {
    }
}
