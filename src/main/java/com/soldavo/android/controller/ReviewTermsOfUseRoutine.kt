/*
 * Logs which terms-of-use entry was tapped, asks the repository whether a prompt is needed, then
 * launches one UI handler for the outcome. Any throw falls back to the error routine.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.util.launchUICoroutine

suspend fun HomeControllerImpl.reviewTermsOfUseRoutine() {
    try {
        if (framework.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) {
            businessAnalytics.onTermsOfUseAdultModalClicked()
        } else {
            businessAnalytics.onTermsOfUseReviewClicked()
        }
        val termsStatus = termsOfUseRepository.isTermsOfUsePromptRequired()
        // Order matters: a locked account wins over a required prompt, and Failure is only checked
        // after both.
        when {
            termsStatus.isAccountLocked() -> launchUICoroutine {
                reviewTermsOfUseAccountLocked()
            }
            // When termsDoc is null, a required prompt launches no handler at all.
            termsStatus.isPromptRequired() -> termsDoc?.let { termsDoc ->
                launchUICoroutine {
                    reviewTermsOfUsePrompt(termsDoc)
                }
            }
            termsStatus is TermsStatusResult.Failure -> launchUICoroutine {
                reviewTermsOfUseFailure()
            }
            else -> launchUICoroutine {
                reviewTermsOfUseAlreadyAccepted()
            }
        }
    } catch (t: Throwable) {
        // Throws from the preference read, analytics or the repository all end up here.
        launchUICoroutine {
            reviewTermsOfUseErrorRoutine()
        }
    }
}
