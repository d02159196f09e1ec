/*
 * Sends a REGISTRATION page-load event labelled connect_with_your_library for the library info
 * view, only when analyticsWebService is set.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onRegistrationConnectToLibraryDisplayed() {
    // Exceptions are caught and discarded, so a failed log stays silent to the caller.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "PAGE_LOAD")
                put("category", "REGISTRATION")
                put("label", "connect_with_your_library")
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO)
                )
            }
            webService.logEvent(eventData)
        }
    }
}
