/*
 * Reports adding or removing a series favorite as a CLICK event on that series' browse view,
 * skipping the send when no web service is set and swallowing any error.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logSeriesFavoriteClicked(seriesId: Long, isFavorite: Boolean) {
    try {
        analyticsWebService?.let { webService ->
            val analyticsData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "CLICK")
                put("label", "favorite")
                put("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                    BusinessAnalyticsViewName.BROWSE_SERIES, seriesId.toString()))
                // With seriesId 42 and isFavorite true, this yields
                // {"type":"series","id":"42","favorite":"add"}; false gives "remove" instead.
                put("value", "{\"type\":\"series\",\"id\":\"$seriesId\",\"favorite\":\"${if (isFavorite) "add" else "remove"}\"}")
            }
            webService.logEvent(analyticsData)
        }
    } catch (_: Throwable) {
    }
}
