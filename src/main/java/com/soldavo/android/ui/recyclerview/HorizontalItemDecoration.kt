/*
 * Adds spacing around RecyclerView items, and classId picks the rule per list. The Context
 * constructor reads the offset from a resource chosen by classId. The DeviceConfiguration
 * constructor uses getValueAsDP(12) whatever the mode. Both go through the private constructor, so
 * offset never changes. getItemOffsets sets only some sides of outRect in most modes and leaves
 * the others as they came in. Modes 2, 5 and 6 look up the item's view type from the position
 * stored in the view's tag, so those lists must tag each item view with its adapter position.
 */
package com.soldavo.android.ui.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.ui.fragment.CuratedSearchFragment
import com.soldavo.android.util.DeviceConfiguration

// classId selects both the offset size and how it is applied to each item
class HorizontalItemDecoration : RecyclerView.ItemDecoration {

    val classId: Int
    val offset: Int

    constructor(context: Context, classId: Int) : this(classId, horizontalItemOffset(context, classId))

    constructor(deviceConfiguration: DeviceConfiguration, classId: Int) : this(classId, deviceConfiguration.getValueAsDP(12))

    private constructor(classId: Int, offset: Int) {
        this.classId = classId
        this.offset = offset
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        var cViewType: Int? = null

        when (classId) {
            0 -> {
                // Every item gets left spacing and only the last also gets right spacing, so the
                // row ends with the same gap. If the adapter is null, the throw is caught and only
                // the left offset stays.
                outRect.left = offset

                try {
                    val adapter = parent.adapter
                    val lastPosition = adapter!!.itemCount - 1

                    // This equals position == itemCount - 1; with 5 items, only position 4
                    // matches.
                    if (parent.getChildAdapterPosition(view) + 1 == lastPosition + 1) {
                        // Last item
                        outRect.right = offset
                    }
                } catch (e: Throwable) {
                }

            }
            1 -> {
                // The first laid-out item gets only bottom spacing; every other item gets the
                // offset on all four sides.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = 0
                    outRect.top = 0
                    outRect.right = 0
                    outRect.bottom = offset
                } else {
                    outRect.left = offset
                    outRect.top = offset
                    outRect.right = offset
                    outRect.bottom = offset
                }
            }
            2 -> {
                try {
                    val adapter = parent.adapter
                    // A missing or non-Int tag, or a null adapter, leaves cViewType null, and the
                    // item is then spaced like an ordinary one.
                    val position = view.tag as Int
                    cViewType = adapter!!.getItemViewType(position)
                } catch (n: Throwable) {
                }

                // View types 9 and 10 get no top spacing; any other type, and an unknown one,
                // does. Every item gets bottom spacing.
                if (cViewType == null || cViewType != 9) {
                    if (cViewType == null || cViewType != 10) {
                        outRect.top = offset
                    }
                }

                outRect.bottom = offset
            }
            3 -> {
                outRect.left = 0
                outRect.top = offset

                outRect.right = 0
                outRect.bottom = offset
            }
            4 -> {
                outRect.top = offset
                outRect.left = offset
                outRect.right = offset
            }
            5 -> {
                try {
                    val adapter = parent.adapter
                    val position = view.tag as Int
                    cViewType = adapter!!.getItemViewType(position)
                } catch (n: Throwable) {
                }

                // Only the marquee type, matched by its enum ordinal, skips the top offset, so
                // that ordinal must equal the view type the adapter returns.
                if (cViewType == null || cViewType != CuratedSearchFragment.ViewType.MARQUEE.ordinal) {
                    outRect.top = offset
                }

                outRect.bottom = offset
            }
            6 -> {
                try {
                    val adapter = parent.adapter
                    val position = view.tag as Int
                    cViewType = adapter!!.getItemViewType(position)
                } catch (ignored: Throwable) {
                }

                // Types 5 and 0 skip the top offset and type 0 also skips the bottom, so type 0
                // items get no vertical spacing at all.
                if ((cViewType == null || cViewType != 5) && (cViewType == null || cViewType != 0)) {
                    outRect.top = offset
                }

                if (cViewType == null || cViewType != 0) {
                    outRect.bottom = offset
                }
            }
            7 -> {
                outRect.top = offset
                outRect.bottom = offset
            }
            else -> {
                // Unlike modes 2, 5 and 6, this uses the adapter position directly and catches
                // nothing, so a null adapter throws. Type 2 gets bottom spacing; any other type
                // has left, right and bottom zeroed and top left as it came.
                val adapter = parent.adapter
                if (adapter!!.getItemViewType(parent.getChildAdapterPosition(view)) == 2) {
                    outRect.bottom = offset
                } else {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.bottom = 0
                }
            }
        }
    }

    companion object {

        /**
         * 4 and 6 share one dimension, and 7 is 20 dp from the density, so density 2.75 gives 55
         * px. Modes 0, 2, 5 and any others fall back to the default. getDimensionPixelSize rounds
         * and keeps at least 1 px, while getDimensionPixelOffset truncates.
         */
        private fun horizontalItemOffset(context: Context, classId: Int): Int {
            val resources = context.resources

            return when (classId) {
                1 ->
                    resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
                3 ->
                    resources.getDimensionPixelSize(R.dimen.comic_browse_list_item_offset_tb)
                4, 6 -> resources.getDimensionPixelOffset(R.dimen.home_view_vertical_spacing_tb)
                7 ->
                    (20 * resources.displayMetrics.density).toInt()
                8 ->
                    resources.getDimensionPixelOffset(R.dimen.sixteen_dp)
                else -> {
                    resources.getDimensionPixelOffset(R.dimen.horizontal_title_list_item_decoration)
                }
            }
        }
    }
}
