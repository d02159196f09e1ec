/*
 * Sends a REGISTRATION interaction event labelled complete_signup from the account info view, only
 * when analyticsWebService is set.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onRegistrationSignUpButtonSelected() {
    // Exceptions are caught and discarded, so a failed log stays silent to the caller.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "complete_signup")
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_ACCOUNT_INFO)
                )
            }
            webService.logEvent(eventData)
        }
    }
}
