/*
 * Looks up a curated-search carousel item by id in the local SQLite store and reports a see-more
 * click on it. A null id or a missing item sends nothing.
 */
package o.com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logCuratedSearchSeeMoreClicked(itemId: String?) {
    return try {
        val carouselItem = if (itemId != null) {
            (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)
                ?.fetchCarouselItem("curated_search_view_carousel_items", itemId)
        } else {
            null
        }

        if (carouselItem != null) {
            onCarouselSeeMoreClickEvent(carouselItem)
        }
    } catch (ignored: Throwable) {
    }
}
