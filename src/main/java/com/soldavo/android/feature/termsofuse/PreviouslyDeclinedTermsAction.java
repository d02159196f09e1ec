package com.soldavo.android.feature.termsofuse;

/**
 * Base with no members; subtypes carry no state.
 */
public abstract class PreviouslyDeclinedTermsAction {
}
