package com.soldavo.android.feature.termsofuse

/**
 * What the single button of a terms dialog leads to.
 */
sealed interface TermsDialogActionType {
    data object Continue : TermsDialogActionType
    data object Review : TermsDialogActionType
}
