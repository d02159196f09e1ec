/*
 * Reports a see-more click on a favorites-view carousel item, fetched by id from the analytics
 * data store.
 */
package com.soldavo.android.analytics

class FavoritesSeeMoreClickedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String,
) {
  fun invoke() {
    try {
      val carouselItem = impl.analyticsDataStore?.fetchCarouselItem("favorites_view_carousel_items",
          itemId)
      // If the store or the item is missing, nothing is logged.
      if (carouselItem != null) {
        impl.onCarouselSeeMoreClickEvent(carouselItem)
      }
    } catch (e: Throwable) {
    }
  }
}
