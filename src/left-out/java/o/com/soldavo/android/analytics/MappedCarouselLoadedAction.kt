/*
 * Turns the analytic's content into carousel items using selectors supplied by the caller, then
 * reports them. See-more data is made only when the flag allows, load attributes come from the
 * items, the list is handed to onItems, and the carousel-loaded event is sent last.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.CarouselItem
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class MappedCarouselLoadedAction
    (
    private val analytic: CarouselAnalytic,
    private val firstSelector: Function1<Any?, Any?>,
    private val secondSelector: Function1<Any?, Any?>,
    private val viewName: BusinessAnalyticsViewName,
    private val _supportsSeeMore: Boolean,
    private val impl: BusinessAnalyticsServiceImpl,
    private val onItems: Function1<Any?, Any?>
) :
    Function0<Any?> {
    override fun invoke(): Any? {
        val items: MutableList<CarouselItem> = ArrayList()
        var position = 0
        // Items keep content order with positions 0, 1, 2 and so on; each selector result must be
        // a non-null String, or the cast throws.
        for (item in analytic.content) {
            items.add(
                CarouselItem(
                    (firstSelector.invoke(item) as String),
                    position++,
                    analytic.sectionHeader,
                    (secondSelector.invoke(item) as String),
                    analytic.algorithm,
                    viewName,
                    analytic.viewId ?: analytic.kind?.id
                )
            )
        }
        val supportsSeeMore = _supportsSeeMore
        if (supportsSeeMore) {
            BusinessAnalyticsServiceImpl.createDataForSeeMoreEvent(
                items, analytic.carouselId, analytic.sectionHeader,
                analytic.algorithm, viewName, analytic.kind?.id
            )
        }
        val data = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
        // onItems runs before the event, so any store it writes to is filled first; its return
        // value is dropped.
        onItems.invoke(items)
        impl.onCarouselLoadedEvent(
            analytic.ordinal, data.value, data.sectionHeader,
            data.algorithm, data.view
        )
        return Unit
    }
}
