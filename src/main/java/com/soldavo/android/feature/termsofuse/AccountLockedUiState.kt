/*
 * Closed set of dialog states for the account-locked screen; both terms states hold the document,
 * so returning from a decline confirmation keeps it.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.WebContent

internal sealed interface AccountLockedUiState {
    data class ShowTermsOfUse(val termsDoc: WebContent) : AccountLockedUiState
    data class ShowDeclineConfirmation(val termsDoc: WebContent) : AccountLockedUiState
    data object ShowAlreadyAccepted : AccountLockedUiState
    data object None : AccountLockedUiState
}
