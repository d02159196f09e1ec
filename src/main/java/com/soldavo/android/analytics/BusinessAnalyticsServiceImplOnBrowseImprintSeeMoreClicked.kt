/*
 * Reports an imprint see-more click by fetching the item from the table the imprint Recent
 * carousel loader fills, so only items stored there are found.
 */
package com.soldavo.android.analytics

class BusinessAnalyticsServiceImplOnBrowseImprintSeeMoreClicked(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String,
) {
    operator fun invoke() {
        try {
            val carouselItem =
                impl.analyticsDataStore?.fetchCarouselItem(" browse_imprint_carousel_items", itemId)
            if (carouselItem != null) {
                impl.onCarouselSeeMoreClickEvent(carouselItem)
            }
        } catch (_: Throwable) {
        }
    }
}
