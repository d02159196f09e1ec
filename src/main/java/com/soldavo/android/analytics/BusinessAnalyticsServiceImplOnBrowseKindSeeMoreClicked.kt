/*
 * Reports a browse-kind see-more click; a null store gives no item and no event, and a store of
 * another type throws, which is swallowed.
 */
package com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onBrowseKindSeeMoreClicked(itemId: String) {
    try {
        val carouselItem = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.fetchCarouselItem(" browse_kinds_view_carousel_items", itemId)
        if (carouselItem != null) onCarouselSeeMoreClickEvent(carouselItem)
    } catch (_: Throwable) {
    }
}
