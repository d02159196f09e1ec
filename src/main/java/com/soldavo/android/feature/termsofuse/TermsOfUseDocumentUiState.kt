/*
 * Holds UI state for a loaded terms document, with its position and whether the button is active.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.WebContent

sealed interface TermsOfUseDocumentUiState {

    data class TermsDocumentLoaded(val termsDocument: WebContent, val position: Int, val buttonActive: Boolean)
}
