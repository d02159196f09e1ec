/*
 * Rebuilds the bundled-content carousel table from a title's bundled items, then reports a
 * carousel-loaded event built from those same items. The click and see-more handlers later read
 * their rows from this table by item id.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.CarouselItem
import com.soldavo.android.bean.Title

fun BusinessAnalyticsServiceImpl.onBundledContentCarouselLoaded(title: Title, carouselId: String) {
    try {
        (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.let {
            // Clearing the table first keeps rows left by an earlier title from matching later
            // clicks.
            BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable(it.writableDatabase, "bundled_content_carousel_items")
        }
        val items = mutableListOf<CarouselItem>()
        val carouselViewName = BusinessAnalyticsViewName.TITLE_DETAILS
        // Each item's list index becomes its stored position, so the first bundled item is
        // position 0.
        title.bundledTitleListItems.forEachIndexed { index, item ->
            val carouselItemId = item.carouselItemId
            val value = createTitleListItemValue(item)
            items.add(
                    CarouselItem(
                            carouselItemId,
                            index,
                            "included_content",
                            value,
                            "",
                            carouselViewName,
                            title.id
                    )
            )
        }
        // This gets the list before it is stored, so any entries it adds to items are stored too.
        createDataForSeeMoreEvent(items, carouselId, "included_content", "", carouselViewName, title.id)
        (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.let {
            it.internalStoreCarouselItems("bundled_content_carousel_items", items, it.writableDatabase)
        }
        // The loaded-event attributes come from the final list, after the see-more step.
        val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
        onCarouselLoadedEvent(0, attributes.value, attributes.sectionHeader, attributes.algorithm, attributes.view)
    } catch (_: Throwable) {
    }
}
