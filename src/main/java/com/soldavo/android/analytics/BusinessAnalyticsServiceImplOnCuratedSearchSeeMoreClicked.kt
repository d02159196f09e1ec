/*
 * Reports a see-more click for a curated-search carousel item, looked up by id in the analytics
 * data store.
 */
package com.soldavo.android.analytics

class BusinessAnalyticsServiceImplOnCuratedSearchSeeMoreClicked(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String,
) {
  fun invoke() {
    try {
      val carouselItem = impl.analyticsDataStore?.fetchCarouselItem("curated_search_view_carousel_items",
          itemId)
      // If the store or the item is missing, no event is sent.
      if (carouselItem != null) {
        impl.onCarouselSeeMoreClickEvent(carouselItem)
      }
    } catch (e: Throwable) {
    }
  }
}
