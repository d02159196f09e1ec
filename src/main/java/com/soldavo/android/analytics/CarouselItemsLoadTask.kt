/*
 * Turns a carousel analytic's content into CarouselItem rows using caller-supplied id and value
 * selectors, then reports the carousel as loaded. Items get consecutive ordinals in content order,
 * optional see-more data is prepared from them and the loaded-event attributes are derived. The
 * onItemsLoaded callback then receives the list, and only after that is the event sent with the
 * analytic's own ordinal.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

class CarouselItemsLoadTask(
        private val analytic: CarouselAnalytic,
        private val itemIdSelector: (Any?) -> String,
        private val itemValueSelector: (Any?) -> String,
        private val viewName: BusinessAnalyticsViewName,
        private val withSeeMore: Boolean,
        private val impl: BusinessAnalyticsServiceImpl,
        private val onItemsLoaded: (List<CarouselItem>) -> Unit
) : () -> Unit {

    override fun invoke() {
        val carouselItems = mutableListOf<CarouselItem>()
        // Post-increment gives the first item 0, the second 1, and so on.
        var ordinal = 0
        for (item in analytic.content) {
            val itemId = itemIdSelector(item)
            val itemValue = itemValueSelector(item)
            // viewId prefers analytic.viewId and falls back to the kind's id, and stays null when
            // both are null.
            carouselItems.add(
                    CarouselItem(
                            id = itemId,
                            ordinal = ordinal++,
                            sectionHeader = analytic.sectionHeader,
                            value = itemValue,
                            algorithm = analytic.algorithm,
                            viewName = viewName,
                            viewId = analytic.viewId ?: analytic.kind?.id
                    )
            )
        }
        if (withSeeMore) {
            BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                    carouselItems,
                    analytic.carouselId,
                    analytic.sectionHeader,
                    analytic.algorithm,
                    viewName,
                    analytic.kind?.id
            )
        }
        val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
        // The callback runs before the loaded event is reported.
        onItemsLoaded(carouselItems)
        impl.onCarouselLoadedEvent(
                value = attributes.value,
                sectionHeader = attributes.sectionHeader,
                algorithm = attributes.algorithm,
                view = attributes.view,
                ordinal = analytic.ordinal
        )
    }

}
