/*
 * Turns a see-more click on a popular row into analytics plus navigation. Every branch first
 * reports the item id, then asks the controller's current fragment to open the Popular list for
 * the kind. HomeControllerImpl builds it with target 0 for the single popular row and with target
 * 2 for the instant row shown when flex is on. The fragment is read through the controller at
 * click time, so a fragment set after the row was built still receives the navigation.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.ui.recyclerview.SeeMoreViewType

/**
 * Click handler for popular rows. kind is fixed at construction and passed unchanged to every
 * target, whatever the seeMoreTarget.
 */
class HomeSeeMorePopular(
        private val impl: HomeControllerImpl,
        private val kind: Kind,
        private val seeMoreTarget: Int
) : Function1<String, Unit> {
    /**
     * itemId reaches analytics only, never the Popular target.
     */
    override fun invoke(itemId: String) {
        // Availability is ALL_TITLES in every branch, so only the license type depends on seeMoreTarget.
        // Ids 2 and 3 select PPU. Every other id, including values caught by else, selects NONE.
        // Changing one branch leaves the matching ones untouched, so edits must be repeated per
        // id.
        when (seeMoreTarget) {
            // Target 0, passed for the single popular row used when flex is off, opens the list
            // with no license filter.
            0 -> {
                // The click is reported before the null check on the fragment, so it is counted
                // even when no fragment is attached and nothing opens.
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                // A new Popular target is built on every click; kind is the same object each time
                // for this row.
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            1 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            // Target 2, passed for the instant row in flex mode, opens the PPU list for the kind.
            2 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.PPU,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            // Target 3 builds exactly the same target as target 2.
            3 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.PPU,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            // Branches 4 to 14 and the else branch all build a target identical to branch 0's, so
            // for those values the handler acts as if it were constructed with 0.
            4 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            5 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            6 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            7 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            8 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            9 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            10 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            11 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            12 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            13 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            14 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
            else -> {
                // Negative values and any value above 14 arrive here.
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(
                        SeeMoreViewType.Popular(
                                kind,
                                LicenseType.NONE,
                                AvailabilityType.ALL_TITLES
                        )
                )
            }
        }
    }
}
