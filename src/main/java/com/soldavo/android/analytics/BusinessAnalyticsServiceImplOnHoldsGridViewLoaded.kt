/*
 * Logs a grid-loaded event for the holds view, taking its value from the impl's requests-grid
 * value builder; with no web service nothing is sent, and any thrown error is swallowed.
 */
package com.soldavo.android.analytics

internal suspend fun onHoldsGridViewLoaded(impl: BusinessAnalyticsServiceImpl, holdsTitles: List<*>) {
    try {
        val service = impl.analyticsWebService ?: return
        val event = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            impl.putGridViewLoadedInteractionCategoryLabel(this)
            set("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOLDS))
            set("value", impl.createRequestsGridLoadValue(holdsTitles))
        }
        service.logEvent(event)
    } catch (exc: Throwable) {
    }
}
