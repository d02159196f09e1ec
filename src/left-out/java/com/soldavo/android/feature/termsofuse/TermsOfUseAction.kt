/*
 * Models three terms-of-use outcomes: show the document for a content id, already accepted, or
 * failure.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.WebContent

sealed interface TermsOfUseAction {
    data class DisplayTermsForPlayback(val termsDoc: WebContent, val contentId: Long) : TermsOfUseAction
    data object AlreadyAccepted : TermsOfUseAction
    data object Failure : TermsOfUseAction
}
