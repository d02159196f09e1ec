/*
 * Looks up a clicked curated-search carousel item by id in the local SQLite store and reports a
 * click on it. A null id, a missing item or a missing store sends nothing.
 */
package o.com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logCuratedSearchCarouselItemClicked(itemId: String?) {
    return try {
        val carouselItem = if (itemId != null) {
            (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)
                ?.fetchCarouselItem("curated_search_view_carousel_items", itemId)
        } else {
            null
        }

        if (carouselItem != null) {
            onCarouselItemClickEvent(carouselItem)
        }
    } catch (ignored: Throwable) {
    }
}
