/*
 * Adds spacing around RecyclerView items, using a layout chosen by a numeric classId that is fixed
 * at construction. Each constructor picks a single pixel offset for that id from dimension
 * resources, a device configuration or screen density. getItemOffsets then applies that offset to
 * different sides for each id, sometimes depending on the item's position or view type.
 */
package o.com.soldavo.android.ui.recyclerview

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.util.DeviceConfiguration

open class GridItemDecoration : RecyclerView.ItemDecoration {
    /**
     * Selects both the offset source in the constructors and the edge pattern in getItemOffsets.
     * Ids not listed fall to the else branches.
     */
    private val classId: Int
    /**
     * Computed once. Every branch of getItemOffsets uses this same value for whichever sides it
     * sets.
     */
    private val offset: Int

    constructor(activity: Activity, classId: Int) {
        this.classId = classId
        offset = when (classId) {
            0, 2, 4 -> activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
            1 -> activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
            3 -> activity.resources.getDimensionPixelSize(R.dimen.comic_browse_list_item_offset_tb)
            5 -> activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
            6 -> activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
            7 -> activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
            else -> activity.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
        }
    }

    constructor(deviceConfiguration: DeviceConfiguration, classId: Int) {
        this.classId = classId
        this.offset = when (classId) {
            // Every id gets the same value from getValueAsDP(12).
            5 -> deviceConfiguration.getValueAsDP(12)
            else -> deviceConfiguration.getValueAsDP(12)
        }
    }

    constructor(context: Context, classId: Int) {
        this.classId = classId
        offset = when (classId) {
            0, 1, 2, 3, 5 -> context.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
            4 -> context.resources.getDimensionPixelOffset(R.dimen.home_view_vertical_spacing_tb)
            6 -> context.resources.getDimensionPixelOffset(R.dimen.home_view_vertical_spacing_tb)
            // 20 dp scaled by density and truncated. At density 2.75 this is 55 px.
            7 -> (20 * context.resources.displayMetrics.density).toInt()
            8 -> context.resources.getDimensionPixelOffset(R.dimen.horizontal_title_list_item_decoration)
            else -> context.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (classId) {
            // Views with the login_banner id get no spacing. All others get the offset on all four
            // sides.
            0 -> if (R.id.login_banner != view.id) {
                outRect.apply {
                    left = offset
                    top = offset
                    right = offset
                    bottom = offset
                }
            }
            // Layout position 0 sits flush on three sides with only bottom spacing. Every later
            // item is padded on all sides.
            1 -> if (parent.getChildLayoutPosition(view) == 0) {
                outRect.apply {
                    left = 0
                    top = 0
                    right = 0
                    bottom = offset
                }
            } else {
                outRect.apply {
                    left = offset
                    top = offset
                    right = offset
                    bottom = offset
                }
            }
            2 -> {
                var type: Int? = null
                try {
                    val adapter = parent.adapter
                    // The view's tag must hold the adapter position as an Int. A missing or
                    // non-Int tag, or a null adapter, throws and is caught, which leaves type
                    // null.
                    type = adapter!!.getItemViewType(view.tag as Int)
                } catch (ignore: Throwable) { }

                // Types 9 and 10 get no top spacing. A null type is treated like any other type
                // and does get it.
                if (type == null || type != 9 && type != 10) {
                    outRect.top = offset
                }
                outRect.bottom = offset
            }
            // Vertical spacing only. Left and right are explicitly zeroed.
            3 -> {
                outRect.apply {
                    left = 0
                    top = offset
                    right = 0
                    bottom = offset
                }
            }
            // Bottom stays 0, because RecyclerView clears the rect before asking each decoration.
            4 -> {
                outRect.apply {
                    top = offset
                    left = offset
                    right = offset
                }
            }
            5 -> {
                outRect.apply {
                    top = offset
                    bottom = offset
                }
            }
            6 -> {
                var type: Int? = null
                try {
                    val adapter = parent.adapter
                    type = adapter!!.getItemViewType(view.tag as Int)
                } catch (ignore: Throwable) {}

                // Type 5 loses only the top offset. Type 0 loses both top and bottom. Every other
                // type, including an unreadable tag, gets both.
                if (type == null || type != 5 && type != 0) {
                    outRect.top = offset
                }

                if (type == null || type != 0) {
                    outRect.bottom = offset
                }
            }
            7 -> {
                outRect.apply {
                    top = offset
                    bottom = offset
                }
            }
            else -> try {
                // Every item gets left spacing. Only the last adapter item also gets right
                // spacing; with 5 items, position 4 gets both sides.
                outRect.left = offset
                val position = parent.getChildAdapterPosition(view)
                // A null adapter throws here and is caught, which keeps only the left offset
                // already set.
                if (parent.adapter!!.itemCount == position + 1) {
                    outRect.right = offset
                }
            } catch (ignore: Throwable) {}
        }
    }
}
