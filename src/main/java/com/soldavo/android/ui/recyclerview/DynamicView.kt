/*
 * Base row that fills the width, wraps its height and is not focusable, clickable or important for
 * accessibility itself. positionTag remembers the last bound position, starting at -1, so that
 * subclasses can detect rebinding to a new position.
 */
package com.soldavo.android.ui.recyclerview

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.soldavo.android.ui.recyclerview.DynamicViewType

abstract class DynamicView(context: Context) : FrameLayout(context) {

    var positionTag: Int

    fun isBeingRecycled(
            pos: Int
    ): Boolean {
        // Also true when nothing has been bound yet, because no real position equals -1.
        return pos != positionTag
    }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        isFocusable = false
        isClickable = false
        positionTag = -1
    }

    abstract fun onBind(pos: Int, item: DynamicViewType)
}
