/*
 * Records that the Recent carousel on an imprint page loaded. It builds carousel items from the
 * titles, saves them to the analytics store, then sends one carousel-loaded event. The imprint
 * see-more click handler later looks items up by id in this same table, so a click is reported
 * only for items stored here first.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.v4.TitleListItem

class BusinessAnalyticsServiceImplOnBrowseImprintRecentCarouselLoaded(
    private val impl: BusinessAnalyticsServiceImpl,
    private val recentItems: List<TitleListItem?>,
    private val imprintId: Long,
    private val carouselId: String,
) {
    operator fun invoke() {
        try {
            val sectionHeader = "Recent"
            val view = BusinessAnalyticsViewName.BROWSE_IMPRINT
            val carouselItems = impl.createCarouselItemsList(recentItems, sectionHeader, view, imprintId)
            // Any return value is discarded. It receives the same items with an empty algorithm
            // and the imprint id as the view id.
            BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                carouselItems,
                carouselId,
                sectionHeader = sectionHeader,
                algorithm = "",
                view = view,
                viewId = imprintId,
            )

            val (value, pluralSectionHeader, algorithm, viewName) = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(
                carouselItems,
            )

            impl.analyticsDataStore?.apply {
                internalStoreCarouselItems(
                    " browse_imprint_carousel_items",
                    carouselItems,
                    writableDatabase,
                )
            }

            // This carousel always reports ordinal 0.
            impl.onCarouselLoadedEvent(
                value = value,
                sectionHeader = pluralSectionHeader,
                algorithm = algorithm,
                view = viewName,
                ordinal = 0,
            )
        } catch (_: Throwable) {
        }
    }
}
