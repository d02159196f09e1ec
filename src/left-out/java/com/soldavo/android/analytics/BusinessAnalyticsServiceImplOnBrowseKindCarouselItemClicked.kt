/*
 * Reports a click on a browse-kind carousel item by looking the item up by id in the local
 * analytics store and passing it to the click event.
 */
package com.soldavo.android.analytics

class BusinessAnalyticsServiceImplOnBrowseKindCarouselItemClicked(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String
) {
    operator fun invoke() {
        try {
            val carouselItem =
                impl.analyticsDataStore?.fetchCarouselItem(" browse_kinds_view_carousel_items", itemId)
            if (carouselItem != null) {
                impl.onCarouselItemClickEvent(carouselItem)
            }
        } catch (throwable: Throwable) {
        }
    }
}
