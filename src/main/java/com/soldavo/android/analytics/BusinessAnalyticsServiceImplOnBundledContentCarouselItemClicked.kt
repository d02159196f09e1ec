/*
 * Reports a click on a bundled-content carousel item, looked up by id in its own table; a missing
 * store, no match or any thrown error sends nothing.
 */
package com.soldavo.android.analytics

class BusinessAnalyticsServiceImplOnBundledContentCarouselItemClicked(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String,
) {
    operator fun invoke() {
        try {
            val carouselItem =
                impl.analyticsDataStore?.fetchCarouselItem("bundled_content_carousel_items", itemId)
            if (carouselItem != null) {
                impl.onCarouselItemClickEvent(carouselItem)
            }
        } catch (throwable: Throwable) {
        }
    }
}
