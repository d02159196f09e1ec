/*
 * Creates header rows in three forms chosen by classId: an inflated banner wrapped by a caller
 * factory, a collection carousel, or a title carousel. Both carousels are wrapped in
 * CarouselViewHolder. The factory constructor always sets classId 0, and the FragmentHost
 * constructor stores whatever classId it is given. viewHolderFactory must hold the type that the
 * chosen branch casts it to. Creation, span size and binding all switch on the same classId, so
 * one presenter instance only ever yields one row kind.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.soldavo.android.R
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.CollectionDynamicCarouselView
import com.soldavo.android.ui.recyclerview.TitleDynamicCarouselView
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder

// classId 0: kids mode banner, 1: collection carousel, any other: title carousel
class KidsModeHeaderPresenter : ObjectAdapter.Presenter {

    val classId: Int
    /**
     * Holds either a FragmentHost, used by the carousel branches, or a view holder factory, used
     * by the banner branch. onCreateViewHolder casts it according to classId.
     */
    val viewHolderFactory: Any
    val spanSize: Int
    val addSearchBarHeight: Boolean

    /**
     * Any classId other than 0 or 1 selects the title carousel.
     */
    constructor(addSearchBarHeight: Boolean, spanSize: Int, fragmentHost: FragmentHost, classId: Int) {
        this.classId = classId
        this.addSearchBarHeight = addSearchBarHeight
        this.spanSize = spanSize
        this.viewHolderFactory = fragmentHost
    }

    constructor(viewHolderFactory: (View) -> RecyclerView.ViewHolder, spanSize: Int, addSearchBarHeight: Boolean) {
        this.classId = 0
        this.viewHolderFactory = viewHolderFactory
        this.spanSize = spanSize
        this.addSearchBarHeight = addSearchBarHeight
    }

    /**
     * Only the banner spans spanSize; both carousel kinds span one column.
     */
    override fun getItemSpanSize(): Int =
        when(classId) {
            0 -> spanSize
            1 -> 1
            else -> 1
        }

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return when(classId) {
            0 -> {
                val view = layoutInflater.inflate(R.layout.kids_mode_banner, parent, false)

                // The banner gets top padding equal to the search bar height, and bottom padding
                // equal to its own bottom margin or 0. This resets left and right padding to 0.
                if (addSearchBarHeight) {
                    val height = context.resources.getDimensionPixelSize(com.soldavo.android.R.dimen.search_sort_filter_bar_height)
                    view.setPadding(0, height, 0, (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                }

                // The banner drawable is loaded only when the layout contains the image view.
                val imageView = view.findViewById<ShapeableImageView>(R.id.kidsmode_banner)
                if(imageView!=null)
                    Framework.imageLoader.load(R.drawable.kidsmode_banner).into(imageView)

                (viewHolderFactory as (View) -> RecyclerView.ViewHolder)(view)
            }
            1 -> {
                // Carousels handle addSearchBarHeight and spanSize inside their own views rather
                // than through padding here.
                val dcv = CollectionDynamicCarouselView(context, layoutInflater, parent, addSearchBarHeight, spanSize, viewHolderFactory as FragmentHost)
                CarouselViewHolder(dcv)
            }
            else ->{
                val dctv = TitleDynamicCarouselView(context, layoutInflater, parent, addSearchBarHeight, spanSize, viewHolderFactory as FragmentHost)
                CarouselViewHolder(dctv)
            }
        }
    }

    /**
     * main is passed to the carousel view as its position. The banner needs no binding because its
     * content is set at creation.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, main: Int, sub: Int) {
        when(classId) {
            0 -> {}
            1 -> {
                val viewHolder = holder as CarouselViewHolder
                val view: CollectionDynamicCarouselView = viewHolder.itemView as CollectionDynamicCarouselView
                view.onBind(main, item as DynamicViewType)
            }
            else -> {
                val viewHolder = holder as CarouselViewHolder
                val view: TitleDynamicCarouselView = viewHolder.itemView as TitleDynamicCarouselView
                view.onBind(main, item as DynamicViewType)
            }
        }
    }

    /**
     * Selection is ignored for every classId.
     */
    override fun onItemSelected(item: Any) {
        when(classId) {
            0 ->{}
            1 -> {}
            else -> {}
        }
    }
}
