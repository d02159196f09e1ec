/*
 * Logs the adult_clicked REGISTRATION EVENT. It takes the base event data from the service, adds
 * the interaction type, category and label, and passes the result to logEvent.
 */
package com.soldavo.android.analytics

class TermsOfUseAdultModalClickedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            val analyticsWebService = impl.analyticsWebService
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "adult_clicked"

                // This runs only when a web service is present, and any failure here is caught
                // below.
                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
