/*
 * Sends one REGISTRATION EVENT labelled review_locked_clicked through the analytics web service
 * held by the given service. Any error thrown while building or sending the data is swallowed.
 */
package com.soldavo.android.analytics

class TermsOfUseAccountLockedReviewClickedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            // The service is read once into a local, so the null check and the send use the same
            // value.
            val analyticsWebService = impl.analyticsWebService
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "review_locked_clicked"

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
