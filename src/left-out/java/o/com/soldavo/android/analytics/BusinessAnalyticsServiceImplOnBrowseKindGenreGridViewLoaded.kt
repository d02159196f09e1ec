/*
 * Logs a grid-view-loaded event for a kind's genre browse screen, tagged with the kind id.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onBrowseKindGenreGridViewLoaded(
    kindId: Long,
    topGenres: List<o.com.soldavo.android.bean.v3.Genre>
) {
    try {
        // Without a web service nothing is logged.
        analyticsWebService?.let { service ->
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            putGridViewLoadedInteractionCategoryLabel(eventData)
            eventData["view"] =
                BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                    BusinessAnalyticsViewName.BROWSE_KIND_GENRES, kindId.toString()
                )
            // The value is JSON with one object per genre, e.g. no genres give {"items":[]}.
            eventData["value"] =
                "{\"items\":[${topGenres.joinToString(",") { it.createGenreObject() }}]}"
            service.logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}
