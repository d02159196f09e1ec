/*
 * Sends a REGISTRATION page-load event labelled almost_done for the account info view, only when
 * analyticsWebService is set.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onRegistrationSignUpDisplayed() {
    // Exceptions are caught and discarded, so a failed log stays silent to the caller.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "PAGE_LOAD")
                put("category", "REGISTRATION")
                put("label", "almost_done")
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_ACCOUNT_INFO)
                )
            }
            webService.logEvent(eventData)
        }
    }
}
