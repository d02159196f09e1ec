/*
 * Reports a see-more click for a stored bundled-content item; a null store or an unfound id sends
 * nothing.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onBundledContentSeeMoreClicked(carouselItemId: String) {
    try {
        analyticsDataStore
                ?.fetchCarouselItem("bundled_content_carousel_items", carouselItemId)
                ?.let {
                    onCarouselSeeMoreClickEvent(it)
                }
    } catch (ignored: Throwable) {
    }
}
