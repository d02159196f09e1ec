/*
 * Logs a grid-loaded event for a comic publisher's series grid. The view name carries the
 * publisher id, and the value is built from that id and the series list.
 */
package o.com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onComicPublisherGridViewLoaded(publisherId: Long, series: List<ComicSeriesListItem>) {
    try {
        analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    // Interaction type, category and label come from this shared helper and are
                    // not set here.
                    putGridViewLoadedInteractionCategoryLabel(this)
                    put("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_COMIC_PUBLISHER, "$publisherId"))
                    put("value", createComicPublisherGridLoadValue(publisherId, series))
                }
        )
    } catch (_: Throwable) {
    }
}
