/*
 * Results a locked-account terms flow can emit, including showing a terms document that may be
 * null.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.WebContent

sealed interface AccountLockedAction {
    data object Accepted : AccountLockedAction
    data object Failure : AccountLockedAction
    data object AlreadyAccepted : AccountLockedAction
    data class DisplayTerms(val termsDoc: WebContent?) : AccountLockedAction
}
