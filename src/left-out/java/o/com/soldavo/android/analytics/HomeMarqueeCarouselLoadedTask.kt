/*
 * Builds marquee carousel items for the home view, saves them to the local store when one is set,
 * and then emits a carousel-loaded event from attributes derived from those items.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

class HomeMarqueeCarouselLoadedTask(
    private val impl: BusinessAnalyticsServiceImpl,
    private val carouselData: CarouselAnalytic
) {
    fun run() {
        try {
            val carouselItems = impl.createMarqueeCarouselItems(carouselData.content, BusinessAnalyticsViewName.HOME, null)
            val attrs = impl.createCarouselLoadedAttributes(carouselItems)
            (impl.analyticsDataStore as BusinessAnalyticsSQLiteOpenHelper?)?.storeHomeViewCarouselItems(carouselItems)
            impl.onCarouselLoadedEvent(
                carouselData.ordinal,
                attrs.value,
                attrs.sectionHeader,
                attrs.algorithm,
                attrs.view
            )
        } catch (t: Throwable) { }
    }
}
