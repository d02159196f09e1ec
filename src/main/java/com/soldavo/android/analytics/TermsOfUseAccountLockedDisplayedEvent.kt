/*
 * Sends one REGISTRATION app event labelled account_locked_modal through the analytics web service
 * held by the given service, using APP_EVENT as its interaction type rather than the EVENT used
 * for clicks.
 */
package com.soldavo.android.analytics

class TermsOfUseAccountLockedDisplayedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            val analyticsWebService = impl.analyticsWebService
            // If no web service is set, nothing is sent and log returns quietly.
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "APP_EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "account_locked_modal"

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
