/*
 * Reports a single promo shown in the browse-kind view as a one-item carousel. The item sits at
 * position 0 with a fixed section header and a value built by createPromoValue from the promo. It
 * is saved to the browse-kinds table if a store exists, and no see-more data is made. The event
 * uses the given ordinal rather than one taken from an analytic.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.CarouselItem
import com.soldavo.android.bean.Kind

import o.com.soldavo.android.bean.v4.Promo
import kotlin.Unit
import kotlin.jvm.functions.Function0

class PromoCarouselLoadedAction
    (
    private val impl: BusinessAnalyticsServiceImpl,
    private val promo: Promo,
    private val kind: Kind,
    private val ordinal: Int
) :
    Function0<Any?> {
    override fun invoke(): Any? {
        val viewName = BusinessAnalyticsViewName.BROWSE_KIND
        val viewId: Long? = kind.id

        val impl = impl
        val value = BusinessAnalyticsServiceImpl.createPromoValue(promo)
        val items = mutableListOf(
            CarouselItem(
                promo.carouselItemId,
                0,
                "Intersitial Promo", value, "", viewName, viewId
            )
        )
        val data = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(items)
        val analyticsDataStore = impl.analyticsDataStore
        if (analyticsDataStore != null) {
            analyticsDataStore.storeBrowseKindsViewCarouselItems(items)
        }
        impl.onCarouselLoadedEvent(
            ordinal, data.value, data.sectionHeader,
            data.algorithm, data.view
        )
        return Unit
    }
}
