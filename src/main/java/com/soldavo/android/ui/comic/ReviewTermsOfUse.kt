/*
 * Logs a review analytics event, then asks the repository whether a terms prompt is required and
 * shows either the stored terms document or an already-accepted dialog.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.util.launchUICoroutine

internal suspend fun ComicBookControllerImpl.reviewTermsOfUse() {
    try {
        // A true kids_mode value selects the adult-modal event, and false selects the review
        // event.
        if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) {
            businessAnalyticsService.onTermsOfUseAdultModalClicked()
        } else {
            businessAnalyticsService.onTermsOfUseReviewClicked()
        }

        val isTermsOfUsePromptRequired = termsOfUseRepository.isTermsOfUsePromptRequired()
        if (isTermsOfUsePromptRequired.isPromptRequired()) {
            // The local copy lets the null check smart-cast the property before the lambda
            // captures it.
            val termsDoc = termsDoc
            if (termsDoc != null) {
                launchUICoroutine { showTermsDialogContent(termsDoc) }
            }
            businessAnalyticsService.onTermsOfUseLoaded()
        } else {
            launchUICoroutine {
                callback?.displayTermsDialogsUseCase?.showTermsAlreadyAcceptedDialog()
            }
        }
    } catch (ignore: Throwable) {
        launchUICoroutine { callback?.onError(Framework.getString(R.string.generic_error)) }
    }
}
