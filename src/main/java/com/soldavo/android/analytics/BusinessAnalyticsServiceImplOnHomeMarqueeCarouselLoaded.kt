package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

internal suspend fun onHomeMarqueeCarouselLoaded(impl: BusinessAnalyticsServiceImpl, carouselAnalytic: CarouselAnalytic) {
    try {
        val view = BusinessAnalyticsViewName.HOME
        val items = impl.createMarqueeCarouselItems(carouselAnalytic.content, view, null)
        val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)

        // Save the home view carousel items to the analytics datastore for use when clicked events are received.
        impl.analyticsDataStore?.storeHomeViewCarouselItems(items)

        // The items are stored before logging, so a failure here still leaves them available to
        // later click handlers. With a null datastore they are never stored.
        impl.onCarouselLoadedEvent(
            attributes.value,
            attributes.sectionHeader,
            attributes.algorithm,
            attributes.view,
            carouselAnalytic.ordinal
        )
    } catch (e: Throwable) {}
}
