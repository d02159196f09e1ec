/*
 * Logs an EVENT in the SEARCH category, labelled trending_search_click, with the given term as its
 * value. The event is sent only when analyticsWebService is non-null, and any Throwable is
 * swallowed.
 */
package com.soldavo.android.analytics

suspend fun BusinessAnalyticsServiceImpl.trendingSearch(trendingSearchTerm: String) {
    try {
        this.analyticsWebService?.apply {

            val baseData = BusinessAnalyticsServiceImpl.createBaseEventData()

            baseData.apply {
                put("interactionType", "EVENT")
                put("category", "SEARCH")
                put("label", "trending_search_click")
                // The term is stored as plain text, not wrapped in JSON.
                put("value", trendingSearchTerm)
            }

            logEvent(baseData)
        }
    } catch (swallowed: Throwable) {
        // swallow
    }
}
