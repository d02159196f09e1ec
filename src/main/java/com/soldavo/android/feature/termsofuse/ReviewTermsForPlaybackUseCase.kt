package com.soldavo.android.feature.termsofuse

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.bean.WebContent
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs when the user chooses to review the terms before playback: logs which intro was answered,
 * then asks the server whether the terms still have to be accepted.
 */
class ReviewTermsForPlaybackUseCase(
    private val termsOfUseRepository: TermsOfUseRepository,
    private val businessAnalyticsService: BusinessAnalyticsService,
) {
    suspend operator fun invoke(kidsModeEnabled: Boolean, termsDoc: WebContent, contentId: Long): TermsOfUseAction {
        return try {
            val analytics = businessAnalyticsService as BusinessAnalyticsServiceImpl
            // Kids mode only picks which analytics event records this click.
            if (kidsModeEnabled) {
                analytics.onTermsOfUseAdultModalClicked()
            } else {
                analytics.onTermsOfUseReviewClicked()
            }
            val termsStatus = termsOfUseRepository.isTermsOfUsePromptRequired()
            // A locked account wins even when a prompt is also required.
            when {
                termsStatus.isAccountLocked() -> TermsOfUseAction.AccountLocked
                termsStatus.isPromptRequired() -> {
                    analytics.onTermsOfUseLoaded()
                    TermsOfUseAction.DisplayTermsForPlayback(termsDoc, contentId)
                }
                termsStatus is TermsStatusResult.Failure -> TermsOfUseAction.Failure(false)
                else -> TermsOfUseAction.AlreadyAccepted
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            TermsOfUseAction.Failure(false)
        }
    }
}
