/*
 * Sends a decline of the terms document to the repository and routes the result. If the account
 * comes back active with the terms already accepted, the already-accepted dialog is shown. Any
 * other success logs analytics and opens the account-locked screen on the UI. A non-success result
 * or any exception shows a generic error.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.WebContent
import com.soldavo.android.util.launchUICoroutine
import kotlin.coroutines.cancellation.CancellationException

internal class DeclineTermsOfUseCoroutine(
    private val impl: ComicBookControllerImpl,
    private val termsDoc: WebContent?,
) {

    suspend operator fun invoke() {
        try {

            // A null termsDoc ends in the error path below.
            when (val result = impl.termsOfUseRepository.declineTermsOfUse(termsDoc!!)) {
                is TermsOfUseActivationStatusResult.Success -> {
                    // Both checks must hold. ACTIVE with any other result type is still handled as
                    // a completed decline.
                    if (result.termsOfUseStatus == TermsOfUseStatus.ACTIVE && result.result == TermsOfUseActivationStatusResultType.ACCEPTED) {
                        // This branch calls the dialog directly from this coroutine instead of
                        // going through launchUICoroutine.
                        impl.callback?.displayTermsDialogsUseCase?.showTermsAlreadyAcceptedDialog()
                    } else {
                        impl.businessAnalyticsService.onTermsOfUseDeclined()
                        launchUICoroutine { DeclineTermsOnSuccessAction(impl).invoke() }
                    }
                }
                else -> throw Exception()
            }
        } catch (e: CancellationException) {
            // This catch comes before the general Throwable catch, so cancellation is rethrown
            // rather than shown as an error.
            throw e
        } catch (e: Throwable) {

            launchUICoroutine { DeclineTermsOnErrorAction(impl).invoke() }
        }
    }
}
