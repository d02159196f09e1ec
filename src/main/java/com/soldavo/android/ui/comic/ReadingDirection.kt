package com.soldavo.android.ui.comic

import android.view.View

/**
 * Page order of a comic. RTL books are paged right to left: the pager takes the matching layout
 * direction and the seek bar is turned around.
 */
enum class ReadingDirection {
    LTR,
    RTL;

    fun layoutDirection(): Int = if (this == RTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
}
