/*
 * Creates and binds one carousel row, choosing a title or a collection carousel view by
 * carouselType. The same fixed carouselType drives both creation and binding. So the view cast in
 * onBindViewHolder matches the view this presenter created for that holder. Each row reports a
 * span size of 1.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.CollectionDynamicCarouselView
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.TitleDynamicCarouselView
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder

class DynamicKindTitleCarouselPresenter(
    private val estEnabled: Boolean,
    private val thumbnailHeight: Int,
    private val fragmentHost: FragmentHost,
    // 0 shows title carousels, any other value shows collection carousels
    private val carouselType: Int
) : ObjectAdapter.Presenter {
    override fun getItemSpanSize(): Int =
        1

    override fun onCreateViewHolder(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return if (carouselType == 0) {
            CarouselViewHolder(
                TitleDynamicCarouselView(context, layoutInflater, parent, estEnabled, thumbnailHeight, fragmentHost)
            )
        } else {
            CarouselViewHolder(
                CollectionDynamicCarouselView(context, layoutInflater, parent, estEnabled, thumbnailHeight, fragmentHost)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, zIndex: Int) {
        // The cast throws ClassCastException if given a holder that this presenter did not create.
        val view = (holder as CarouselViewHolder).itemView
        // zIndex is passed on unchanged, and the item must be a DynamicViewType for either
        // carousel.
        if (carouselType == 0) {
            (view as TitleDynamicCarouselView).onBind(zIndex, item as DynamicViewType)
        } else {
            (view as CollectionDynamicCarouselView).onBind(zIndex, item as DynamicViewType)
        }
    }

    /**
     * Selecting the carousel row itself triggers nothing here.
     */
    override fun onItemSelected(item: Any) {
    }
}
