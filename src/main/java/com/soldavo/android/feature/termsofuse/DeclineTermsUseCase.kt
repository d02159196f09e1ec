/*
 * Sends a decline for the held terms document and reports the outcome through an optional callback
 * instead of a return value, so invoke returns normally on both success and failure. A failed call
 * or a non-Success result reaches onError, and a recorded decline is also sent to analytics. Only
 * coroutine cancellation escapes to the caller. With a null callBack, outcomes are dropped, except
 * for the analytics record of a decline.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.WebContent
import com.soldavo.android.util.launchUICoroutine
import kotlin.coroutines.cancellation.CancellationException

class DeclineTermsUseCase(
    private val termsOfUseRepository: TermsOfUseRepository,
    private val webContent: WebContent,
    private val businessAnalyticsService: BusinessAnalyticsService,
    private val callBack: CallBack?,
) {
    interface CallBack {
        fun onUserDeclinedTerms()
        fun onTermsOfUseAlreadyAccepted()
        fun onError()
    }

    suspend operator fun invoke() {
        try {
            val result = termsOfUseRepository.declineTermsOfUse(webContent)
            if (result !is TermsOfUseActivationStatusResult.Success) {
                // Thrown only to reach the general catch below, which turns it into onError.
                throw Exception()
            }
            // Terms that turn out to be accepted and active get their own callback; every other
            // success counts as a decline. The callbacks run on the main thread.
            if (result.termsOfUseStatus == TermsOfUseStatus.ACTIVE &&
                result.result == TermsOfUseActivationStatusResultType.ACCEPTED
            ) {
                launchUICoroutine { callBack?.onTermsOfUseAlreadyAccepted() }
            } else {
                (businessAnalyticsService as BusinessAnalyticsServiceImpl).onTermsOfUseDeclined()
                launchUICoroutine { callBack?.onUserDeclinedTerms() }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's scope is not reported through onError.
            throw e
        } catch (e: Throwable) {
            launchUICoroutine { callBack?.onError() }
        }
    }
}
