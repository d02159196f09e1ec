/*
 * Reports that the curated-search marquee carousel loaded. Its content becomes carousel items, and
 * the items are saved locally. Attributes derived from them, plus the carousel ordinal, form the
 * loaded event.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

internal fun BusinessAnalyticsServiceImpl.logCuratedSearchMarqueeCarouselLoaded(carouselData: CarouselAnalytic) {
    return try {
        val newCarouselItems = createMarqueeCarouselItems(carouselData.content, BusinessAnalyticsViewName.CURATED_SEARCH_MANGA, null)
        val attributes = createCarouselLoadedAttributes(newCarouselItems)
        val value = attributes.value
        val sectionHeader = attributes.sectionHeader
        val algorithm = attributes.algorithm
        val view = attributes.view

        (analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.storeCuratedSearchViewCarouselItems(newCarouselItems)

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
