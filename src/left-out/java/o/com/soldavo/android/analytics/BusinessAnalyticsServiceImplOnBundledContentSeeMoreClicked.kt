/*
 * Reports a see-more click for a bundled-content carousel item found by id in the stored table.
 * Missing items and thrown errors are ignored.
 */
package o.com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onBundledContentSeeMoreClicked(itemId: String) {
    try {
        val carouselItem = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.fetchCarouselItem("bundled_content_carousel_items", itemId)
        if (carouselItem != null) onCarouselSeeMoreClickEvent(carouselItem)
    } catch (_: Throwable) {
    }
}
