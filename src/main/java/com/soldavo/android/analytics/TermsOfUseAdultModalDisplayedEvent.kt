/*
 * Reports that the adult modal was shown as an APP_EVENT in the REGISTRATION category, labelled
 * adult_modal. It is sent through the service's analytics web service when one is set.
 */
package com.soldavo.android.analytics

class TermsOfUseAdultModalDisplayedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        // Every Throwable is caught, so log never throws to its caller.
        try {
            val analyticsWebService = impl.analyticsWebService
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "APP_EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "adult_modal"

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
