/*
 * Binds an ArtistCarousel view type: it fetches its data, fills a reused or new ObjectAdapter with
 * the non-null titles and shows the carousel, or hides it when there are no titles.
 */
package com.soldavo.android.ui.recyclerview

import android.view.View
import com.soldavo.android.ui.recyclerview.ArtistDynamicCarouselView
import com.soldavo.android.ui.recyclerview.v2.presenter.ArtistSummaryPresenter

internal suspend fun ArtistDynamicCarouselView.bindArtistCarousel(type: DynamicViewType) {
    if (type is DynamicViewType.ArtistCarousel) {
        this.artistListCarousel = type
        val data = type.dataSource()

        if (data.titles.isNotEmpty()) {
            visibility = View.VISIBLE

            val adapter: ObjectAdapter
            // Reusing the attached adapter means a rebind only swaps items.
            if (recyclerView.adapter is ObjectAdapter) {
                adapter = recyclerView.adapter as ObjectAdapter
            } else {
                adapter = ObjectAdapter(
                    context, ArrayList(),
                    ArtistSummaryPresenter(thumbnailWidthHeight, ::onItemSelected),
                    null
                )
                recyclerView.adapter = (adapter)
            }

            adapter.setItems(data.titles.filterNotNull())

            // Because hasLoaded lives on the data object, onLoaded runs once per data object, even
            // across rebinds.
            if (!data.hasLoaded) {
                data.hasLoaded = true
                onLoaded(type, data)
            }
            removeAllViews()
            addView(view)
        } else {
            removeAllViews()
            visibility = View.GONE
        }
    }

    // Cleared on every path, including types that are not artist carousels.
    this.job = null
}
