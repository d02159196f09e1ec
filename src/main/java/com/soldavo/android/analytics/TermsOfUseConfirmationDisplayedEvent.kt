/*
 * Reports the confirmation_terms_use_modal display as a REGISTRATION APP_EVENT. It is sent by the
 * analytics web service held by the given service when that service is not null.
 */
package com.soldavo.android.analytics

class TermsOfUseConfirmationDisplayedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            val analyticsWebService = impl.analyticsWebService
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                // Displayed events here use APP_EVENT, while the clicked, declined and cancelled
                // ones use EVENT.
                data["interactionType"] = "APP_EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "confirmation_terms_use_modal"

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
