/*
 * Title carousel that first runs the base bind, which shows the placeholder when recycled, records
 * the position and stores the carousel. It then replaces any running job with a UI coroutine that
 * runs bindCollectionCarousel for the item.
 */
package com.soldavo.android.ui.recyclerview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.ui.recyclerview.DynamicViewType

@SuppressLint("ViewConstructor")
class CollectionDynamicCarouselView(
    context: Context,
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    estEnabled: Boolean,
    thumbnailHeight: Int,
    fragmentHost: FragmentHost
) : DynamicTitleCarouselView(
    context,
    layoutInflater,
    parent,
    estEnabled,
    thumbnailHeight,
    fragmentHost
) {

    override fun onBind(pos: Int, item: DynamicViewType) {
        // The base bind must run first, because it casts the item and sets titleListCarousel
        // before the coroutine starts.
        super.onBind(pos, item)

        // Only the latest bind's coroutine stays active.
        job?.cancel()

        job = launchUICoroutine { bindCollectionCarousel(item) }
    }
}
