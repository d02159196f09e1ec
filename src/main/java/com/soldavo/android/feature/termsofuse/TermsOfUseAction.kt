/*
 * Models six terms-of-use outcomes, from account lock or decline to showing the document for a
 * content id, while Failure also carries a flag for dismissing the terms.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.WebContent

sealed interface TermsOfUseAction {
    data object AccountLocked : TermsOfUseAction
    data object AlreadyAccepted : TermsOfUseAction
    data object Declined : TermsOfUseAction
    data class Failure(val dismissTerms: Boolean) : TermsOfUseAction
    data class DisplayTermsForPlayback(val termsDoc: WebContent, val contentId: Long) : TermsOfUseAction
    data object DismissTerms : TermsOfUseAction
}
