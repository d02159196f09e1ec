package com.soldavo.android.controller

import com.soldavo.android.ui.recyclerview.SeeMoreViewType

/**
 * Click handler chosen by seeMoreTarget. The item id goes only to analytics and never into the
 * navigation target.
 */
class HomeSeeMoreFavoritesOrRecent(
        private val impl: HomeControllerImpl,
        private val seeMoreTarget: Int
) : Function1<String, Unit> {
    override fun invoke(itemId: String) {
        // Every branch logs the click before navigating, so the click is recorded even when
        // callback is null and navigation is skipped.
        when (seeMoreTarget) {
            0 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(SeeMoreViewType.FavoritesSeries(1))
            }
            // Ids 1 and 2 open the same Recent view.
            1 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(SeeMoreViewType.Recent(null, 4, false))
            }
            2 -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                impl.callback?.onNavigateToView(SeeMoreViewType.Recent(null, 4, false))
            }
            else -> {
                impl.businessAnalytics.onHomeSeeMoreClicked(itemId)
                // Any seeMoreTarget other than 0, 1 or 2 opens FavoritesSeries(1).
                impl.callback?.onNavigateToView(SeeMoreViewType.FavoritesSeries(1))
            }
        }
    }
}
