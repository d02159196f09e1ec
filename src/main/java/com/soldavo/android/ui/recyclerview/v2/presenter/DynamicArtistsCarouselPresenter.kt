/*
 * Supplies a one-column RecyclerView row that shows a dynamic artists carousel. onCreateViewHolder
 * wraps a new ArtistDynamicCarouselView, built with the host fragment, in a CarouselViewHolder.
 * onBindViewHolder casts back to those types and passes the position and value to the carousel.
 * Selecting the row does nothing.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.ArtistDynamicCarouselView
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder

class DynamicArtistsCarouselPresenter(
    private val fragmentHost: FragmentHost,
) : ObjectAdapter.Presenter {

    override fun onCreateViewHolder(
        context: Context,
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): RecyclerView.ViewHolder {
        return CarouselViewHolder(
            ArtistDynamicCarouselView(
                context = context,
                layoutInflater = inflater,
                parent = parent,
                fragmentHost = fragmentHost,
            ),
        )
    }

    override fun getItemSpanSize() = 1

    /**
     * The casts assume the holder came from onCreateViewHolder and the value is a DynamicViewType;
     * anything else throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, `value`: Any, position: Int) {
        with(holder as CarouselViewHolder) {
            with(itemView as ArtistDynamicCarouselView) {
                // cancels any running load and starts a new one for this item
                onBind(position, `value` as DynamicViewType)
            }
        }
    }

    override fun onItemSelected(value: Any) {
        /* no-op */
    }
}
