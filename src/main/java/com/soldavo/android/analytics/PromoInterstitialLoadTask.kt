/*
 * Reports an interstitial promo on a kind's browse view as a loaded carousel: the promo becomes
 * one CarouselItem, which is stored in the browse-kinds carousel table before the loaded event is
 * sent.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.v4.Promo

class PromoInterstitialLoadTask(
        private val impl: BusinessAnalyticsServiceImpl,
        private val promo: Promo,
        private val kind: Kind,
        private val ordinal: Int
) : () -> Unit {
    override fun invoke() {
        // In the item below, a null carouselItemId becomes an empty id, the ordinal is fixed at 0,
        // the algorithm is empty and the kind's id fills the last slot.
        val viewName = BusinessAnalyticsViewName.BROWSE_KIND
        // the promo is reported as a single-item carousel
        val carouselItems = mutableListOf(
                CarouselItem(promo.carouselItemId ?: "", 0, "Intersitial Promo", BusinessAnalyticsServiceImpl.createPromoValue(promo), "", viewName, kind.id))
        val attributes = BusinessAnalyticsServiceImpl.createCarouselLoadedAttributes(carouselItems)
        impl.analyticsDataStore?.storeBrowseKindsViewCarouselItems(carouselItems)
        impl.onCarouselLoadedEvent(
                value = attributes.value,
                sectionHeader = attributes.sectionHeader,
                algorithm = attributes.algorithm,
                view = attributes.view,
                ordinal = ordinal)
    }

}
