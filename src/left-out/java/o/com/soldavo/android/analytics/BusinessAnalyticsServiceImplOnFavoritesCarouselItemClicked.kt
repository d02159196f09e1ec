/*
 * Fetches a favorites carousel item by id from the SQLite data store and reports it as a click; a
 * missing item or any error sends nothing.
 */
package o.com.soldavo.android.analytics

suspend fun onFavoritesCarouselItemClicked(impl: BusinessAnalyticsServiceImpl, itemId: String) {
    try {
        (impl.analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.fetchCarouselItem(
            "favorites_view_carousel_items",
            itemId
        )?.let {
            impl.onCarouselItemClickEvent(it)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
