/*
 * Reports a browse-kind carousel item click; the store is cast to
 * BusinessAnalyticsSQLiteOpenHelper for the lookup, and a failed cast is swallowed like any other
 * error.
 */
package com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onBrowseKindCarouselItemClicked(itemId: String) {
    try {
        analyticsDataStore?.let { db ->
            val carouselItem = (db as BusinessAnalyticsSQLiteOpenHelper)
                .fetchCarouselItem(" browse_kinds_view_carousel_items", itemId)
            if (null != carouselItem) {
                onCarouselItemClickEvent(carouselItem)
            }
        }
    } catch (ignored: Throwable) {
    }
}
