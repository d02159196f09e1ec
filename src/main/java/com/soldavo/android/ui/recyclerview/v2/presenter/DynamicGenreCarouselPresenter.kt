/*
 * Produces genre carousel rows. Each holder wraps a GenreDynamicView that gets the caller's view
 * holder factory and fragment host, and binding forwards the position and the DynamicViewType data
 * to that view. Rows always span one column, and selection does nothing.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.GenreDynamicView
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder

class DynamicGenreCarouselPresenter(private val viewHolderFactory: (View) -> RecyclerView.ViewHolder, private val fragmentHost: FragmentHost) : ObjectAdapter.Presenter {

    override fun getItemSpanSize(): Int = 1

    override fun onItemSelected(data: Any) {}

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            CarouselViewHolder(
                    GenreDynamicView(
                            context, inflater,
                            parent,
                            viewHolderFactory, fragmentHost
                    )
            )

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, data: Any, position: Int) {
        // The casts expect holders created by onCreateViewHolder above; any other holder or item
        // type throws ClassCastException.
        val view = (viewHolder as CarouselViewHolder).itemView as GenreDynamicView
        view.onBind(position, data as DynamicViewType)
    }
}
