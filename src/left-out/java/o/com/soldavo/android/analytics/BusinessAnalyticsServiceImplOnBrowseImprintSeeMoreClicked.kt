/*
 * Looks up a stored imprint carousel item by id and, if present, logs a see-more click for it;
 * failures are swallowed.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onBrowseImprintSeeMoreClicked(itemId: String) {
    try {
        val item = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)
            ?.fetchCarouselItem(" browse_imprint_carousel_items", itemId)
        if (null != item) {
            onCarouselSeeMoreClickEvent(item)
        }
    } catch (ignored: Throwable) {
    }
}
