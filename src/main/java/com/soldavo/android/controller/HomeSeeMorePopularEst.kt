/*
 * Handles a see-more click on the flex popular row. It reports the item id to analytics, then
 * opens the EST Popular list for the kind and availability fixed at construction.
 * HomeControllerImpl passes its feature-flag availability and target 0.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.ui.recyclerview.SeeMoreViewType

class HomeSeeMorePopularEst(
        private val impl: HomeControllerImpl,
        private val kind: Kind,
        private val availability: AvailabilityType,
        private val seeMoreTarget: Int
) : Function1<String, Unit> {
    override fun invoke(itemId: String) {
        // Both branches build the same target, so seeMoreTarget has no effect on where navigation goes.
        when (seeMoreTarget) {
            0 -> {
                // The click is counted even when no fragment is attached to navigate.
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.EST,
                                availability
                        )
                )
            }
            else -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.EST,
                                availability
                        )
                )
            }
        }
    }
}
