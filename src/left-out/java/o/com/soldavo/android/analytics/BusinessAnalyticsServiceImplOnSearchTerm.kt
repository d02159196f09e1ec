/*
 * Logs the raw SEARCH query text as the event value. Nothing is sent without analyticsWebService,
 * and any error while building or logging is swallowed.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onSearchTerm(query: String) {
    try {
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData["interactionType"] = "EVENT"
            eventData["category"] = "SEARCH"
            eventData["label"] = "query"
            eventData["value"] = query
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
