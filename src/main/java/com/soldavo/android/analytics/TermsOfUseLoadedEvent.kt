/*
 * Logs a PAGE_LOAD for the terms-of-use registration view through the analytics web service.
 * Unlike the other events here, it sets no category or label, only the interaction type and the
 * view.
 */
package com.soldavo.android.analytics

class TermsOfUseLoadedEvent(private val impl: BusinessAnalyticsServiceImpl) {
    suspend fun log() {
        try {
            val analyticsWebService = impl.analyticsWebService
            if (analyticsWebService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data["interactionType"] = "PAGE_LOAD"
                data["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_TERMS_USE)

                analyticsWebService.logEvent(data)
            }
        } catch (e: Throwable) {
            // analytics failures are ignored
        }
    }
}
