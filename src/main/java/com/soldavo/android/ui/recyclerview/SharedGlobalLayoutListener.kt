package com.soldavo.android.ui.recyclerview

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutEbookPresenter
import kotlin.jvm.internal.Ref

class SharedGlobalLayoutListener(
    val actionId: Int,
    val header: Any,
    val outer: Any
): ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * actionId decides which types header and outer must have. Each branch casts them, so a
     * mismatched pair throws ClassCastException.
     */
    override fun onGlobalLayout() {
        when (actionId) {
            0 -> {
                val textView: TextView = header as TextView
                val suiParent = textView.parent as? View
                val suiParentWidth = suiParent?.width ?: 0
                // we need to make sure the header can't push the more button off screen
                // from the parent width remove the width of the more button, the start padding and an extra buffer
                val maxWidth: Int = suiParentWidth - (outer as GenreDynamicView).more.width - outer.context!!.resources.getDimensionPixelSize(R.dimen.horizontal_browse_start_padding) - outer.context!!.resources.getDimensionPixelSize(R.dimen.carousel_header_width_buffer)
                // A parent narrower than the button plus paddings gives a width of zero or less,
                // so the header keeps its current limit.
                if (maxWidth > 0) {
                    textView.maxWidth = maxWidth
                }

                // only run this once
                outer.view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            1 -> {
                val v = header as FixedLayoutEbookPresenter
                val activity = v.activity
                val decorView = activity.window.decorView

                // Removed before inflating so later layout passes do not call back. The shared
                // flag also stops a second inflate.
                decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val hasDimensions = outer as Ref.BooleanRef
                if (!hasDimensions.element) {
                    hasDimensions.element = true
                    v.inflateView()
                }
            }
            else -> {
                val layout: ViewGroup = this.header as ViewGroup
                layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val sv: HorizontalScrollView = layout.parent as HorizontalScrollView
                // Leaves the outer view 35 pixels from the left edge. For example, x = 200 scrolls
                // to 165.
                sv.scrollTo((this.outer as View).x.toInt() - 35, 0)
            }
        }
    }
}
