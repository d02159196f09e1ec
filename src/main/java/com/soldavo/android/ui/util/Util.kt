package com.soldavo.android.ui.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.ObjectAdapterSpanSizeLookup

/**
 * Layout helpers shared by the browse screens.
 */
object Util {

    @JvmStatic
    fun applyVerticalGridLayout(context: Context?, recyclerView: RecyclerView, columns: Int) {
        recyclerView.layoutManager = GridLayoutManager(context, columns, RecyclerView.VERTICAL, false).apply {
            // Each item takes the span its presenter asks for (headers the whole row).
            (recyclerView.adapter as? ObjectAdapter)?.let { spanSizeLookup = ObjectAdapterSpanSizeLookup(it) }
        }
    }

    /**
     * Also spaces the grid's items as title list items.
     */
    @JvmStatic
    fun applyVerticalGridLayoutAndGridItemDecoration(context: Context?, recyclerView: RecyclerView, columns: Int) {
        applyVerticalGridLayout(context, recyclerView, columns)
        if (context != null) {
            recyclerView.addItemDecoration(GridItemDecoration(context, GridItemDecoration.ClassIds.TITLE_LIST_ITEM_DECORATION))
        }
    }

    /**
     * Fills the container's row with grey boxes of the given size, enough to cross the screen, to
     * stand for a carousel while it loads.
     */
    @JvmStatic
    @JvmOverloads
    fun addPlaceholderThumbnails(context: Context, container: ViewGroup, width: Int, height: Int = width, padding: Int = 0) {
        val count = context.resources.displayMetrics.widthPixels / (width + padding).coerceAtLeast(1) + 1
        repeat(count) {
            val box = View(context)
            box.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light))
            container.addView(box, LinearLayout.LayoutParams(width, height).apply { marginEnd = padding })
        }
    }
}
