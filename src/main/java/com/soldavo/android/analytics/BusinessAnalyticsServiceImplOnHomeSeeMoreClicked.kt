package com.soldavo.android.analytics

internal suspend fun onHomeSeeMoreClicked(impl: BusinessAnalyticsServiceImpl, carouselItemId: String) {
    try {
        // Ensure that the CarouselItem that was clicked exists. If the unique carouselItemId is
        // not found in the database for the Home View carousels, we have received an invalid
        // CarouselItem ID and can not properly log a click event without the CarouselItem details.
        val carouselItem = impl.analyticsDataStore?.fetchCarouselItem(
                "home_view_carousel_items",
                carouselItemId
        )
        // The lookup also yields null when analyticsDataStore is null, so see-more clicks are
        // dropped whenever no datastore is available.
        if (carouselItem == null) {
            return
        }
        impl.onCarouselSeeMoreClickEvent(carouselItem)
    } catch (exc: Throwable) {}
}
