/*
 * Reports a click on a bundled-content carousel item by looking up the row stored for its id in
 * the bundled-content carousel table.
 */
package o.com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onBundledContentCarouselItemClicked(itemId: String) {
    try {
        val carouselItem = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.fetchCarouselItem("bundled_content_carousel_items", itemId)
        // Unknown ids produce no event, and any thrown error is swallowed.
        if (carouselItem != null) onCarouselItemClickEvent(carouselItem)
    } catch (_: Throwable) {
    }
}
