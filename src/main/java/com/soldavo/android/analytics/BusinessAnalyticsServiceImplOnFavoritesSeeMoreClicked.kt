/*
 * Fetches a favorites carousel item by id from the SQLite store and reports a see-more click; a
 * missing item or error sends nothing.
 */
package com.soldavo.android.analytics

suspend fun onFavoritesSeeMoreClicked(impl: BusinessAnalyticsServiceImpl, itemId: String) {
    try {
        (impl.analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.fetchCarouselItem(
            "favorites_view_carousel_items",
            itemId
        )?.let {
            impl.onCarouselSeeMoreClickEvent(it)
        }
    } catch (e: Throwable) {
        // do nothing
    }
}
