/*
 * Looks up the clicked imprint carousel item by id among the stored items and reports a click only
 * when the item is found.
 */
package com.soldavo.android.analytics

fun BusinessAnalyticsServiceImpl.onBrowseImprintCarouselItemClicked(itemId: String) {
    try {
        analyticsDataStore?.fetchCarouselItem(" browse_imprint_carousel_items", itemId)
            ?.let { onCarouselItemClickEvent(it) }
    } catch (ignore: Throwable) {
    }
}
