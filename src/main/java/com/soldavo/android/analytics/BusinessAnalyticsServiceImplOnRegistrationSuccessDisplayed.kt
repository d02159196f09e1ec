/*
 * Sends a REGISTRATION page-load event labelled registration_success for the success view, only
 * when analyticsWebService is set.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onRegistrationSuccessDisplayed() {
    // Exceptions are caught and discarded, so a failed log stays silent to the caller.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "PAGE_LOAD")
                put("category", "REGISTRATION")
                put("label", "registration_success")
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_SUCCESS)
                )
            }
            webService.logEvent(eventData)
        }
    }
}
