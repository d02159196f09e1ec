/*
 * Reports a see-more click for a browse-kind carousel by fetching the stored item with this id; if
 * there is no store, no match or any thrown error, nothing is sent.
 */
package com.soldavo.android.analytics

class BusinessAnalyticsServiceImplOnBrowseKindSeeMoreClicked(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String,
) {
    operator fun invoke() {
        try {
            val carouselItem =
                impl.analyticsDataStore?.fetchCarouselItem(" browse_kinds_view_carousel_items", itemId)
            if (carouselItem != null) {
                impl.onCarouselSeeMoreClickEvent(carouselItem)
            }
        } catch (_: Throwable) {
        }
    }
}
