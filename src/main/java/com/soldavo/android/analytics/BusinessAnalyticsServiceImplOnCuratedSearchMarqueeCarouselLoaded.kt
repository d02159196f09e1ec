/*
 * Handles a loaded curated-search marquee carousel. It turns the analytic's content into carousel
 * items, derives the loaded-event attributes from them, and stores the items. It then logs the
 * loaded event with the analytic's ordinal.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

class BusinessAnalyticsServiceImplOnCuratedSearchMarqueeCarouselLoaded(
    private val impl: BusinessAnalyticsServiceImpl,
    private val analytic: CarouselAnalytic,
) {
  fun invoke() {
    try {
      val carouselItems = impl.createMarqueeCarouselItems(analytic.content,
          BusinessAnalyticsViewName.CURATED_SEARCH_MANGA, null)
      val loadedAttributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
      // This step is skipped when no data store is set, but the loaded event below is still
      // logged.
      impl.analyticsDataStore?.storeCuratedSearchViewCarouselItems(carouselItems)
      impl.onCarouselLoadedEvent(
          loadedAttributes.value,
          loadedAttributes.sectionHeader,
          loadedAttributes.algorithm,
          loadedAttributes.view,
          analytic.ordinal,
      )
    } catch (e: Throwable) {
    }
  }
}
