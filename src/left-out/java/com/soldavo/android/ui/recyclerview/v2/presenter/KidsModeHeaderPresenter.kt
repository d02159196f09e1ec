/*
 * Builds one of two kinds of list row, chosen by the constructor: an inflated banner that a
 * caller-supplied factory wraps into a holder, or a CollectionDynamicCarouselView wrapped in
 * CarouselViewHolder. The variant value fixed at construction drives span size, holder creation
 * and binding. viewHolderFactory is stored as Any and cast back in onCreateViewHolder, so the
 * constructor used decides which cast can succeed.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.CollectionDynamicCarouselView
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder

class KidsModeHeaderPresenter : ObjectAdapter.Presenter {

    // 0: kids mode banner, otherwise collection carousel
    private val variant: Int
    private val spanSize: Int
    private val addSearchBarHeight: Boolean
    /**
     * For variant 1 this holds the FragmentHost; for variant 0 it holds a (View) ->
     * RecyclerView.ViewHolder. Each branch of onCreateViewHolder casts it to the matching type.
     */
    private val viewHolderFactory: Any

    constructor(addSearchBarHeight: Boolean, spanSize: Int, fragmentHost: FragmentHost) {
        variant = 1
        this.addSearchBarHeight = addSearchBarHeight
        this.spanSize = spanSize
        viewHolderFactory = fragmentHost
    }

    constructor(viewHolderFactory: (View) -> RecyclerView.ViewHolder, spanSize: Int, addSearchBarHeight: Boolean) {
        variant = 0
        this.viewHolderFactory = viewHolderFactory

        this.spanSize = spanSize
        this.addSearchBarHeight = addSearchBarHeight
    }

    /**
     * The banner spans spanSize columns, while the carousel always spans one.
     */
    override fun getItemSpanSize(): Int =
            when (variant) {
                0 -> spanSize
                else -> 1
            }

    override fun onItemSelected(data: Any) {}

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            when (variant) {
                0 -> {
                    val view = inflater.inflate(R.layout.kids_mode_banner, parent, false)
                    // The top padding equals the search bar height. The bottom padding copies the
                    // view's bottom margin, or 0 when its layout params are not
                    // MarginLayoutParams. Left and right padding are reset to 0.
                    if (addSearchBarHeight) {
                        val topPadding = context.resources.getDimensionPixelSize(R.dimen.search_sort_filter_bar_height)
                        view.setPadding(0, topPadding, 0, (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    }
                    // The lookup is nullable, so the image only loads when the layout contains
                    // that view.
                    view.findViewById<ShapeableImageView?>(R.id.kidsmode_banner)?.also {
                        Framework.getImageLoader().loader.load(R.drawable.kidsmode_banner).into(it)
                    }
                    (viewHolderFactory as (View) -> RecyclerView.ViewHolder)(view)
                }
                else -> {
                    // The carousel receives addSearchBarHeight and spanSize itself, so no padding
                    // is applied here for this variant.
                    CarouselViewHolder(
                            CollectionDynamicCarouselView(
                                    context, inflater,
                                    parent,
                                    addSearchBarHeight, spanSize,
                                    (viewHolderFactory as FragmentHost)
                            )
                    )
                }
            }

    /**
     * Banner rows bind nothing. Carousel rows pass the position and the data to the view, and the
     * data must be a DynamicViewType or the cast throws.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, data: Any, position: Int) {
        when (variant) {
            0 -> {
            }
            else -> {
                val view = (viewHolder as CarouselViewHolder).itemView as CollectionDynamicCarouselView
                view.onBind(position, data as DynamicViewType)
            }
        }
    }
}
