/*
 * Logs a REGISTRATION EVENT labelled cancel_confirmation_clicked. It builds on the base event data
 * and passes the result to logEvent on the analytics web service.
 */
package com.soldavo.android.analytics

class TermsOfUseConfirmationCancelledEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            val analyticsWebService = impl.analyticsWebService
            // A null web service makes this call do nothing rather than fail.
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "cancel_confirmation_clicked"

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
