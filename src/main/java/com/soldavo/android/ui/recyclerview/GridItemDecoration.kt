/*
 * Adds spacing around RecyclerView items, chosen by a class id fixed at construction. Each
 * constructor turns the id into one pixel size, offsetSize, taken from dimension resources,
 * display density or a DeviceConfiguration. getItemOffsets then uses the same id to decide which
 * sides of the item get that size. Some ids also read the item's view type through the adapter,
 * using the position ObjectAdapter stores in the view tag, to drop spacing for particular rows.
 */
package com.soldavo.android.ui.recyclerview

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View

import com.soldavo.android.util.DeviceConfiguration
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

open class GridItemDecoration : RecyclerView.ItemDecoration {
    private val offsetSize: Int
    private val classId: Int

    /**
     * A caller whose argument is statically an Activity gets the Activity constructor instead,
     * since Kotlin picks the more specific overload, so the home ids below then fall to its else
     * size.
     */
    constructor(context: Context, classId: Int) {
        this.classId = classId
        offsetSize = when (classId) {
            ClassIds.HOME_VIEW_RECENT_FAVORITES_LIST_ITEM_DECORATION ->
                context.resources.getDimensionPixelOffset(R.dimen.home_view_vertical_spacing_tb)
            ClassIds.HOME_VIEW_COLLECTION_LIST_ITEM_DECORATION ->
                context.resources.getDimensionPixelOffset(R.dimen.home_view_vertical_spacing_tb)
            // A fixed 20 dp converted by density: at density 2.0 this is 40 pixels, truncated
            // toward zero.
            ClassIds.HOME_SPACER_DECORATION ->
                (20 * context.resources.displayMetrics.density).toInt()
            ClassIds.HOME_VIEW_TITLE_LIST_ITEM_DECORATION ->
                context.resources.getDimensionPixelOffset(R.dimen.horizontal_title_list_item_decoration)
            else ->
                context.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
        }
    }

    constructor(activity: Activity, classId: Int) {
        this.classId = classId
        offsetSize = when (classId) {
            ClassIds.LOGIN_BANNER_VERT_LIST_ITEM_DECORATION ->
                activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
            ClassIds.COMIC_BROWSE_LIST_ITEM_DECORATION ->
                activity.resources.getDimensionPixelSize(R.dimen.comic_browse_list_item_offset_tb)
            else ->
                activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
        }
    }

    /**
     * Every branch yields signal.getValueAsDP(12), so the id does not change the size here.
     */
    constructor(signal: DeviceConfiguration, classId: Int) {
        this.classId = classId
        offsetSize = when (classId) {
            ClassIds.TITLE_INFO_EXPLORE_VIEW_ITEM_DECORATION -> signal.getValueAsDP(12)
            ClassIds.TITLE_LIST_ITEM_DECORATION -> signal.getValueAsDP(12)
            else -> signal.getValueAsDP(12)
        }
    }

    /**
     * Ids are plain Ints shared by the constructors and getItemOffsets; an id a constructor does
     * not list still gets that constructor's else size and is then laid out by its own branch in
     * getItemOffsets.
     */
    object ClassIds {
        const val HOME_VIEW_RECENT_FAVORITES_LIST_ITEM_DECORATION: Int = 4
        const val HOME_VIEW_COLLECTION_LIST_ITEM_DECORATION: Int = 6
        const val HOME_SPACER_DECORATION: Int = 7
        const val HOME_VIEW_TITLE_LIST_ITEM_DECORATION: Int = 8

        const val LOGIN_BANNER_VERT_LIST_ITEM_DECORATION: Int = 0
        const val LOGIN_BANNER_HORIZ_LIST_ITEM_DECORATION: Int = 1
        const val TITLE_LIST_ITEM_DECORATION: Int = 2

        const val TITLE_INFO_EXPLORE_VIEW_ITEM_DECORATION: Int = 5
        const val COMIC_BROWSE_LIST_ITEM_DECORATION: Int = 3
    }

    /**
     * Sides a branch leaves unset keep the zero values RecyclerView passes in.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (classId) {
            ClassIds.LOGIN_BANNER_VERT_LIST_ITEM_DECORATION -> {
                // Views with id login_banner get no spacing; all other items get offsetSize on
                // every side.
                if (view.id != R.id.login_banner) {
                    outRect.left = offsetSize
                    outRect.top = offsetSize
                    outRect.right = offsetSize
                    outRect.bottom = offsetSize
                }
            }
            ClassIds.LOGIN_BANNER_HORIZ_LIST_ITEM_DECORATION -> {
                val position = parent.getChildLayoutPosition(view)
                val offsetSize = offsetSize

                when (position) {
                    0 -> {
                        // first item only gets bottom spacing
                        outRect.left = 0
                        outRect.top = 0
                        outRect.right = 0
                        outRect.bottom = offsetSize
                    }
                    else -> {
                        outRect.left = offsetSize
                        outRect.top = offsetSize
                        outRect.right = offsetSize
                        outRect.bottom = offsetSize
                    }
                }
            }
            ClassIds.HOME_SPACER_DECORATION -> {
                val offsetSize = offsetSize

                outRect.top = offsetSize
                outRect.bottom = offsetSize
            }
            ClassIds.TITLE_LIST_ITEM_DECORATION -> {
                val viewType: Int? = try {
                    // The tag holds the position set in ObjectAdapter.onBindViewHolder; a null
                    // adapter or a non-Int tag throws here and leaves viewType null.
                    parent.adapter!!.getItemViewType(view.tag as Int)
                } catch (t: Throwable) {
                    // Adapter or tag is missing
                    null
                }
                val offsetSize = offsetSize

                // view types 9 and 10 get no top spacing
                if ((viewType == null || viewType != 9) && (viewType == null || viewType != 10)) {
                    outRect.top = offsetSize
                }
                outRect.bottom = offsetSize
            }
            ClassIds.COMIC_BROWSE_LIST_ITEM_DECORATION -> {
                val offsetSize = offsetSize

                outRect.left = 0
                outRect.top = offsetSize
                outRect.right = 0
                outRect.bottom = offsetSize
            }
            // No bottom offset is set, so stacked rows are separated only by each row's top
            // offset.
            ClassIds.HOME_VIEW_RECENT_FAVORITES_LIST_ITEM_DECORATION -> {
                val offsetSize = offsetSize

                outRect.top = offsetSize
                outRect.left = offsetSize
                outRect.right = offsetSize
            }
            ClassIds.HOME_VIEW_COLLECTION_LIST_ITEM_DECORATION -> {
                val viewType: Int? = try {
                    parent.adapter!!.getItemViewType(view.tag as Int)
                } catch (t: Throwable) {
                    // Adapter or tag is missing
                    null
                }
                val offsetSize = offsetSize

                // view types 5 and 0 get no top spacing, view type 0 no bottom spacing
                if (viewType == null || viewType != 5) {
                    if (viewType == null || viewType != 0) {
                        outRect.top = offsetSize
                    }
                }
                if (viewType == null || viewType != 0) {
                    outRect.bottom = offsetSize
                }
            }
            ClassIds.TITLE_INFO_EXPLORE_VIEW_ITEM_DECORATION -> {
                val offsetSize = offsetSize

                outRect.top = offsetSize
                outRect.bottom = offsetSize
            }
            else -> {
                val margin = offsetSize

                // Every item gets a left margin and only the last also gets a right margin, so
                // each gap between items is one margin wide.
                outRect.left = margin

                try {
                    // Adapter position plus one equals itemCount only for the last item, for
                    // example position 4 of 5 items; a null adapter throws and is caught, leaving
                    // no right margin.
                    if (parent.getChildAdapterPosition(view) + 1 == parent.adapter!!.itemCount) {
                        outRect.right = margin
                    }
                } catch (t: Throwable) {
                    // Adapter is missing
                }
            }
        }
    }
}
