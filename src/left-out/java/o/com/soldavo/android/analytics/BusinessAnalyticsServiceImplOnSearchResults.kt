/*
 * Logs the ids of a SEARCH result set with the algorithm that produced them. Errors are swallowed,
 * and a missing analyticsWebService skips sending.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onSearchResults(titleIds: ArrayList<Long>, algorithm: String) {
    try {
        // The ids are joined before the service check, so ids [3, 7] give "3,7".
        val value = titleIds.joinToString(separator = ",") { it.toString() }
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData["interactionType"] = "EVENT"
            eventData["category"] = "SEARCH"
            eventData["label"] = "search_result"
            eventData["eventSource"] = algorithm
            eventData["value"] = value
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
