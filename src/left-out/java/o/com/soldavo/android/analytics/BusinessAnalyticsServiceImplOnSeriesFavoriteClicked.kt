/*
 * Logs a favorite toggle on a series from the browse-series view, recording the id and whether it
 * was added or removed. Errors are swallowed.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onSeriesFavoriteClicked(seriesId: Long, isFavorite: Boolean) {
    try {
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData["interactionType"] = "EVENT"
            eventData["category"] = "CLICK"
            eventData["label"] = "favorite"
            val view = BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_SERIES, seriesId.toString())
            eventData["view"] = view
            // The value is hand-built JSON: seriesId 5 with isFavorite true gives
            // {"type":"series","id":"5","favorite":"add"}, and false gives "remove".
            eventData["value"] = "{\"type\":\"series\",\"id\":\"${seriesId}\",\"favorite\":\"${if (isFavorite) "add" else "remove"}\"}"
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
