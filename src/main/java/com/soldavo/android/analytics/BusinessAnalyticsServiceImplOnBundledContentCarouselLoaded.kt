/*
 * Turns a title's bundled items into position-tagged carousel items, saves them for later click
 * lookups, and reports a carousel-loaded event. The "bundled_content_carousel_items" table is
 * first passed to a delete call and then refilled, and onBundledContentSeeMoreClicked reads from
 * that same table by carouselItemId.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.Title

/**
 * Record the items in this carousel along with their position data so it can be
 * looked up later when the user clicks on the see-more modal or on an item directly.
 */
internal fun BusinessAnalyticsServiceImpl.onBundledContentCarouselLoaded(title: Title, carouselId: String) {
    // Every Throwable is swallowed, so an analytics failure never reaches the caller.
    try {
        analyticsDataStore?.let {
            BusinessAnalyticsSQLiteOpenHelper.internalDeleteTable("bundled_content_carousel_items", it.writableDatabase)
        }

        val carouselItem = mutableListOf<CarouselItem>()
        // Position is the list index: three bundled items get positions 0, 1 and 2.
        title.bundledTitleListItems.forEachIndexed { index, titleListItem ->
            carouselItem.add(
                CarouselItem(titleListItem.carouselItemId,
                        index,
                        "included_content",
                        createTitleListItemValue(titleListItem),
                        "",
                        BusinessAnalyticsViewName.TITLE_DETAILS,
                        title.id)
            )
        }

        BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                itemsList = carouselItem,
                id = carouselId,
                sectionHeader = "included_content",
                algorithm = "",
                view = BusinessAnalyticsViewName.TITLE_DETAILS,
                viewId = title.id
        )

        // A null data store skips storing, but the loaded event is still sent.
        analyticsDataStore?.let {
            it.internalStoreCarouselItems("bundled_content_carousel_items", carouselItem, it.writableDatabase)
        }
        val viewAttributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItem)
        onCarouselLoadedEvent(viewAttributes.value, viewAttributes.sectionHeader, viewAttributes.algorithm, viewAttributes.view, 0)
    } catch (ignored: Throwable) {
    }
}
