/*
 * Orders accessibility traversal for one child of a horizontal list. The first item is read after
 * the header. The last item is read before the see-more view when that view is visible, and
 * forward focus also moves to it.
 */
package o.com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ChildViewAccessibilityDelegate(private val position: Int,
                                     private val header: TextView?,
                                     private val adapter: RecyclerView.Adapter<*>,
                                     private val moreButton: View,
                                     private val child: View) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // The default node setup runs first, and the traversal hints are added on top.
        mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info.unwrap())
        if (position == 0 && header != null) {
            info.setTraversalAfter(header)
        }
        // The position is fixed when the delegate is built, but itemCount is read each time node
        // info is built.
        if (position == adapter.itemCount - 1) {
            val more = moreButton
            if (more.visibility == View.VISIBLE) {
                info.setTraversalBefore(more)
                child.nextFocusForwardId = more.id
            }
        }
    }
}
