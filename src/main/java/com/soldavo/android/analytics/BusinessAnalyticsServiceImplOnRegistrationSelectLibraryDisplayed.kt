/*
 * Sends a REGISTRATION page-load event labelled find_your_library for the find-library view, only
 * when analyticsWebService is set.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onRegistrationSelectLibraryDisplayed() {
    // Exceptions are caught and discarded, so a failed log stays silent to the caller.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "PAGE_LOAD")
                put("category", "REGISTRATION")
                put("label", "find_your_library")
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_FIND_LIBRARY)
                )
            }
            webService.logEvent(eventData)
        }
    }
}
