/*
 * Sends a registration event labelled card_authentication_error for the library-info registration
 * view.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onCardAuthError() {
    // Nothing is sent when analyticsWebService is null, and any thrown error is discarded.
    try {
        analyticsWebService?.run {
            val baseEventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "card_authentication_error")
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_LIBRARY_INFO))
            }
            logEvent(baseEventData)
        }
    } catch (ignored: Throwable) {
    }
}
