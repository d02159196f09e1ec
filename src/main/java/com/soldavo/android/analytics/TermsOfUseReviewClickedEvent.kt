/*
 * Logs the review_terms_use_clicked REGISTRATION EVENT on the analytics web service. The
 * locked-account variant sends review_locked_clicked with the same fields.
 */
package com.soldavo.android.analytics

class TermsOfUseReviewClickedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            val analyticsWebService = impl.analyticsWebService
            // If no web service is set, this is skipped silently.
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "review_terms_use_clicked"

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
