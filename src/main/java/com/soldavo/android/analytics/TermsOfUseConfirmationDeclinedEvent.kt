/*
 * Logs the decline_confirmation_clicked REGISTRATION EVENT through the analytics web service of
 * the given service. Nothing is sent if that service is null.
 */
package com.soldavo.android.analytics

class TermsOfUseConfirmationDeclinedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        // Any Throwable from building or sending the data is caught, so log returns normally.
        try {
            val analyticsWebService = impl.analyticsWebService
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "decline_confirmation_clicked"

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
