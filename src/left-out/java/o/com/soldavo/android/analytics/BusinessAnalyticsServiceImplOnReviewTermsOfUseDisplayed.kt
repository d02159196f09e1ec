/*
 * Logs an APP_EVENT when the terms-of-use review modal is shown, with no view or value. Nothing is
 * sent without analyticsWebService, and errors are swallowed.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onReviewTermsOfUseDisplayed() {
    try {
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData["interactionType"] = "APP_EVENT"
            eventData["category"] = "REGISTRATION"
            eventData["label"] = "review_terms_use_modal"
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
