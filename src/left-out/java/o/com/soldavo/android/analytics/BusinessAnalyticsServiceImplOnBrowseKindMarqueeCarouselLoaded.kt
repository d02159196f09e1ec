/*
 * Turns marquee carousel content into items for the kind browse view, stores them, then logs a
 * loaded event at the carousel's ordinal; any throw is swallowed.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

internal suspend fun BusinessAnalyticsServiceImpl.onBrowseKindMarqueeCarouselLoaded(carouselData: CarouselAnalytic) {
    try {
        // A null kind passes a null id through to item creation.
        val items = createMarqueeCarouselItems(
            carouselData.content, BusinessAnalyticsViewName.BROWSE_KIND, carouselData.kind?.id
        )

        val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
        val value = attributes.value
        val sectionHeader = attributes.sectionHeader
        val algorithm = attributes.algorithm
        val view = attributes.view

        (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.storeBrowseKindsViewCarouselItems(items)

        // The position comes from the carousel data, where the imprint recent carousel uses a
        // fixed 0.
        onCarouselLoadedEvent(
            carouselData.ordinal,
            value,
            sectionHeader,
            algorithm,
            view
        )
    } catch (ignored: Throwable) {
    }
}
