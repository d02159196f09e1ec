/*
 * Logs the decline_terms_use_clicked REGISTRATION EVENT. Unlike the other click events here, it
 * also attaches the view name for REGISTRATION_TERMS_USE before sending through the analytics web
 * service.
 */
package com.soldavo.android.analytics

class TermsOfUseDeclinedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            val analyticsWebService = impl.analyticsWebService
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "REGISTRATION"
                data["label"] = "decline_terms_use_clicked"
                // TermsOfUseLoadedEvent sets this same view value.
                data["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_TERMS_USE)

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
