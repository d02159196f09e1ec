/*
 * Builds "Recent" carousel items for an imprint browse screen and stores them in the imprint
 * carousel table, where the click and see-more handlers later fetch them by id, then logs a
 * carousel-loaded event.
 */
package o.com.soldavo.android.analytics

internal suspend fun BusinessAnalyticsServiceImpl.onBrowseImprintRecentCarouselLoaded(
    recentItems: List<Title>,
    imprintId: Long,
    carouselId: String
) {
    try {
        val items =
            createCarouselItemsList(recentItems, "Recent", BusinessAnalyticsViewName.BROWSE_IMPRINT, imprintId)
        createDataForSeeMoreEvent(
            items, carouselId, "Recent", "", BusinessAnalyticsViewName.BROWSE_IMPRINT, imprintId
        )
        // The recent carousel is always reported at position 0.
        val index = 0

        val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
        val value = attributes.value
        val sectionHeader = attributes.sectionHeader
        val algorithm = attributes.algorithm
        val view = attributes.view

        // Without a data store the items are not stored, but the loaded event is still logged.
        analyticsDataStore?.let { dataStore ->
            val helper = dataStore as BusinessAnalyticsSQLiteOpenHelper
            helper.internalStoreCarouselItems(" browse_imprint_carousel_items", items, helper.writableDatabase)
        }

        onCarouselLoadedEvent(index, value, sectionHeader, algorithm, view)
    } catch (ignored: Throwable) {
    }
}
