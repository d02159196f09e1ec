package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.WebContent

/**
 * What the terms of use sheet shows: nothing yet, loading, the document to review, the terms
 * accepted, or an error.
 */
sealed class TermsOfUseUiState {
    object Idle : TermsOfUseUiState()

    object Loading : TermsOfUseUiState()

    data class ShowTerms(val document: WebContent) : TermsOfUseUiState()

    object Accepted : TermsOfUseUiState()

    object Error : TermsOfUseUiState()
}
