/*
 * Sends a REGISTRATION event labelled lets_go against the welcome view, with no value field set.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logStartRegistrationSelected() {
    // Any Throwable from building or sending the event is caught and dropped, so the caller never
    // sees an analytics failure.
    try {
        analyticsWebService?.let { webService ->
            val analyticsData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "lets_go")
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME))
            }
            webService.logEvent(analyticsData)
        }
    } catch (_: Throwable) {
    }
}
