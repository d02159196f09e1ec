/*
 * Asks reviewTermsForPlaybackUseCase whether a content item's terms of use must be shown, and
 * turns the resulting action into at most one callback on the UI coroutine.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.feature.termsofuse.TermsOfUseAction

suspend fun TitleDetailsControllerImpl.reviewTermsOfUseCoroutine(kidsModeEnabled: Boolean, termsDoc: WebContent, contentId: Long) {
    val action = reviewTermsForPlaybackUseCase(
        kidsModeEnabled = kidsModeEnabled,
        termsDoc = termsDoc,
        contentId = contentId
    )
    // The use case runs in the calling coroutine; only the callback dispatch moves to
    // launchUICoroutine.
    launchUICoroutine {
        // Declined and DismissTerms reach no callback.
        when (action) {
            is TermsOfUseAction.DisplayTermsForPlayback -> {
                callback?.onDisplayTermsOfUse(
                    termsDoc,
                    contentId
                )
            }
            is TermsOfUseAction.AlreadyAccepted -> {
                callback?.onTermsOfUseAlreadyAccepted()
            }
            is TermsOfUseAction.Failure -> {
                // Failure carries no message into this call; the generic error string is shown
                // with false as the second argument.
                callback?.onError(
                    context.getString(R.string.generic_error),
                    false
                )
            }
            is TermsOfUseAction.AccountLocked -> callback?.onUserAccountLocked()
            is TermsOfUseAction.Declined,
            TermsOfUseAction.DismissTerms -> {
            }
        }
    }
}
