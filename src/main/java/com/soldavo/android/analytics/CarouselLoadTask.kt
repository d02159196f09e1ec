/*
 * Builds, stores and reports one carousel for the view chosen by classId, and every branch follows
 * the same order: make CarouselItem rows from the analytic's content, prepare see-more event data,
 * derive the loaded-event attributes, store the rows, then send the loaded event with the
 * analytic's ordinal. Ids 0, 1, 2 and 3 map to home, curated search, browse kind and favorites,
 * and any other value, negatives included, repeats the curated search branch. A null analytics
 * data store skips storage, but the event is still sent.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

// classId selects the view the carousel is reported for and the table its items are stored in
class CarouselLoadTask(
        private val impl: BusinessAnalyticsServiceImpl,
        private val analytic: CarouselAnalytic,
        private val classId: Int,
) : () -> Any? {

    /**
     * Returning Unit narrows the () -> Any? result type, which Kotlin allows in an override.
     */
    override fun invoke(): Unit {
        if (classId != 0) {
            if (classId != 1) {
                if (classId != 2) {
                    if (classId != 3) {
                        // Reached for any classId outside 0 to 3, and it matches the classId 1
                        // branch below.
                        val carouselItems = impl.createCarouselItemsList(analytic.content, analytic.sectionHeader, BusinessAnalyticsViewName.CURATED_SEARCH_MANGA, null, analytic.algorithm)
                        BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(carouselItems, analytic.carouselId, analytic.sectionHeader, analytic.algorithm, BusinessAnalyticsViewName.CURATED_SEARCH_MANGA, null)
                        val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
                        impl.analyticsDataStore?.storeCuratedSearchViewCarouselItems(carouselItems)
                        impl.onCarouselLoadedEvent(attributes.value, attributes.sectionHeader, attributes.algorithm, attributes.view, analytic.ordinal)
                        // Without these early returns, execution would fall through into the outer
                        // branches and store and report the carousel a second time for another
                        // view.
                        return
                    }
                    // classId 3 is the favorites view, with no kind id.
                    val favoritesView = BusinessAnalyticsViewName.FAVORITES
                    val carouselItems = impl.createCarouselItemsList(analytic.content, analytic.sectionHeader, favoritesView, null, analytic.algorithm)
                    val carouselId = analytic.carouselId
                    BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(carouselItems, carouselId, analytic.sectionHeader, analytic.algorithm, favoritesView, null)
                    val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
                    // Favorites rows are written to their table by name through
                    // internalStoreCarouselItems on the writable database.
                    impl.analyticsDataStore?.let { it ->
                        val sq = it.writableDatabase
                        it.internalStoreCarouselItems("favorites_view_carousel_items", carouselItems, sq)
                    }
                    impl.onCarouselLoadedEvent(attributes.value, attributes.sectionHeader, attributes.algorithm, attributes.view, analytic.ordinal)
                    return
                }
                val kindView = BusinessAnalyticsViewName.BROWSE_KIND
                // classId 2 is the only branch that passes the kind's id, or null when kind is
                // null, to both the item list and the see-more data.
                val carouselItems = impl.createCarouselItemsList(analytic.content, analytic.sectionHeader, kindView, analytic.kind?.id, analytic.algorithm)
                val carouselId = analytic.carouselId
                BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(carouselItems, carouselId, analytic.sectionHeader, analytic.algorithm, kindView, analytic.kind?.id)
                val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
                impl.analyticsDataStore?.storeBrowseKindsViewCarouselItems(carouselItems)
                impl.onCarouselLoadedEvent(attributes.value, attributes.sectionHeader, attributes.algorithm, attributes.view, analytic.ordinal)
                return
            }
            // classId 1 is the curated search view.
            val curatedSearchView = BusinessAnalyticsViewName.CURATED_SEARCH_MANGA
            val carouselItems = impl.createCarouselItemsList(analytic.content, analytic.sectionHeader, curatedSearchView, null, analytic.algorithm)
            BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(carouselItems, analytic.carouselId, analytic.sectionHeader, analytic.algorithm, curatedSearchView, null)
            val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
            impl.analyticsDataStore?.storeCuratedSearchViewCarouselItems(carouselItems)
            impl.onCarouselLoadedEvent(attributes.value, attributes.sectionHeader, attributes.algorithm, attributes.view, analytic.ordinal)
        } else {
            // classId 0 is the home view.
            val homeView = BusinessAnalyticsViewName.HOME
            val carouselItems = impl.createCarouselItemsList(analytic.content, analytic.sectionHeader, homeView, null, analytic.algorithm)
            BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(carouselItems, analytic.carouselId, analytic.sectionHeader, analytic.algorithm, homeView, null)
            val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
            impl.analyticsDataStore?.storeHomeViewCarouselItems(carouselItems)
            impl.onCarouselLoadedEvent(attributes.value, attributes.sectionHeader, attributes.algorithm, attributes.view, analytic.ordinal)
        }
    }
}
