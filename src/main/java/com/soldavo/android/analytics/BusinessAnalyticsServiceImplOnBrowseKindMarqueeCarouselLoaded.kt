/*
 * Records that a marquee carousel on a browse-kind page loaded. The carousel content becomes
 * carousel items, which are saved through storeBrowseKindsViewCarouselItems and summarised into
 * one loaded event that carries the carousel's own ordinal.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

class BusinessAnalyticsServiceImplOnBrowseKindMarqueeCarouselLoaded(
    private val impl: BusinessAnalyticsServiceImpl,
    private val carouselData: CarouselAnalytic,
) {
    operator fun invoke() {
        try {
            val view = BusinessAnalyticsViewName.BROWSE_KIND
            // The kind id is null when the carousel has no kind, and it is passed on unchanged.
            val carouselItems = impl.createMarqueeCarouselItems(carouselData.content, view, carouselData.kind?.id)
            val (value, sectionHeader, algorithm, viewName) = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(
                carouselItems,
            )

            // With no data store, saving is skipped but the event is still sent.
            impl.analyticsDataStore?.apply {
                storeBrowseKindsViewCarouselItems(carouselItems)
            }

            impl.onCarouselLoadedEvent(
                value = value,
                sectionHeader = sectionHeader,
                algorithm = algorithm,
                view = viewName,
                ordinal = carouselData.ordinal,
            )
        } catch (_: Throwable) {
        }
    }
}
