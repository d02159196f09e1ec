/*
 * Sends the user's acceptance of a terms document to the repository and routes the result. A
 * locked account whose result is declined goes to account reactivation. Any other success logs
 * analytics and clears the terms dialogs on the UI. A non-success result or any exception shows a
 * generic error.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.WebContent
import com.soldavo.android.util.launchUICoroutine
import kotlin.coroutines.cancellation.CancellationException

internal class AcceptTermsOfUseCoroutine(
    private val impl: ComicBookControllerImpl,
    private val termsDoc: WebContent,
) {

    suspend operator fun invoke() {
        try {

            when (val result = impl.termsOfUseRepository.acceptTermsOfUse(termsDoc)) {
                is TermsOfUseActivationStatusResult.Success -> {
                    // Both checks must hold. LOCKED with any other result type still takes the
                    // accepted path below.
                    if (result.termsOfUseStatus == TermsOfUseStatus.LOCKED && result.result == TermsOfUseActivationStatusResultType.DECLINED) {
                        impl.reactivateAccount(termsDoc)
                    } else {
                        impl.businessAnalyticsService.onTermsOfUseAccepted()
                        launchUICoroutine { AcceptTermsOnSuccessAction(impl).invoke() }
                    }
                }
                else -> throw Exception()
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so that it is not reported to the user as an error.
            if (e is CancellationException) throw e
            launchUICoroutine { AcceptTermsOnErrorAction(impl).invoke() }
        }
    }
}
