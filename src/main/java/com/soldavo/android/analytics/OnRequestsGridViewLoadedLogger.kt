/*
 * Logs a grid-loaded event for the requests view: the service fills interaction type, category and
 * label, then computes the value from the request titles; errors are swallowed.
 */
package com.soldavo.android.analytics

// logging failures are ignored
internal class OnRequestsGridViewLoadedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val requestTitles: List<String>?
) {
    suspend fun run() {
        try {
            impl.analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    // This writes into the same map, so it has to run inside apply before logEvent
                    // receives the map.
                    impl.putGridViewLoadedInteractionCategoryLabel(this)
                    put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REQUESTS))
                    // A null requestTitles counts as an empty list.
                    put("value", impl.createRequestsGridLoadValue(requestTitles.orEmpty()))
                }
            )
        } catch (ignored: Throwable) {
        }
    }
}
