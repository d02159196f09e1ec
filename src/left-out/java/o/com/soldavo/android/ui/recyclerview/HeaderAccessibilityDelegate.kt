/*
 * Makes accessibility services read the header before the list's first attached child. With no
 * attached children, the header keeps its default order.
 */
package o.com.soldavo.android.ui.recyclerview

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class HeaderAccessibilityDelegate(private val recyclerView: RecyclerView) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info.unwrap())
        if (recyclerView.childCount != 0) {
            // Child 0 is the first attached view, not necessarily adapter position 0.
            info.setTraversalBefore(recyclerView.getChildAt(0))
        }
    }
}
