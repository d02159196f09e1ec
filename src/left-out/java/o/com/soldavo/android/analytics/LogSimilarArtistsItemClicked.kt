/*
 * Fetches the clicked item from the similar_artists_carousel_items table and, if it is found,
 * passes it to onCarouselItemClickEvent; errors are swallowed.
 */
package o.com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.logSimilarArtistsItemClicked(itemId: String) {
    try {
        val carouselItem = (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)
            ?.fetchCarouselItem("similar_artists_carousel_items", itemId)
        if (carouselItem != null) {
            onCarouselItemClickEvent(carouselItem)
        }
    } catch (e: Throwable) {
    }
}
