/*
 * Logs a registration event labelled get_started against the registration-success view; it sends
 * nothing when no analytics web service is set and discards any thrown error.
 */
package com.soldavo.android.analytics

internal suspend fun onGetStartedButtonSelected(impl: BusinessAnalyticsServiceImpl) {
    try {
        // A null service ends the call before any event is built.
        val service = impl.analyticsWebService ?: return
        val event = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            set("interactionType", "EVENT")
            set("category", "REGISTRATION")
            set("label", "get_started")
            set("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_SUCCESS))
        }
        service.logEvent(event)
    } catch (exc: Throwable) {
    }
}
