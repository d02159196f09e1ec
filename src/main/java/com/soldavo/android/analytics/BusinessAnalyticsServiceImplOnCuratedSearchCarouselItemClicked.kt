/*
 * Reports a click on a curated-search carousel item that is fetched from the analytics data store.
 */
package com.soldavo.android.analytics

class BusinessAnalyticsServiceImplOnCuratedSearchCarouselItemClicked(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String,
) {
  fun invoke() {
    try {
      val carouselItem = impl.analyticsDataStore?.fetchCarouselItem("curated_search_view_carousel_items",
          itemId)
      // If there is no store or no item for this id, no event is logged.
      if (carouselItem != null) {
        impl.onCarouselItemClickEvent(carouselItem)
      }
    } catch (e: Throwable) {
    }
  }
}
