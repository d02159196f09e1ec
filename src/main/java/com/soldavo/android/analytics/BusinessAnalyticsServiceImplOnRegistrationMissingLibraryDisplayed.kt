/*
 * Sends a REGISTRATION page-load event labelled cant_find_library for the hoopla request view,
 * only when analyticsWebService is set.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onRegistrationMissingLibraryDisplayed() {
    // Exceptions are caught and discarded, so a failed log stays silent to the caller.
    runCatching {
        analyticsWebService?.let { webService ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "PAGE_LOAD")
                put("category", "REGISTRATION")
                put("label", "cant_find_library")
                put(
                    "view",
                    BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_REQUEST_HOOPLA)
                )
            }
            webService.logEvent(eventData)
        }
    }
}
