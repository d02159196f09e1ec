/*
 * Announces the see-more view as a button. When the list's last adapter item is attached, it also
 * places the view after that item in accessibility traversal.
 */
package o.com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class MoreButtonAccessibilityDelegate(private val recyclerView: RecyclerView) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(more: View, info: AccessibilityNodeInfoCompat) {
        mOriginalDelegate.onInitializeAccessibilityNodeInfo(more, info.unwrap())
        info.className = Button::class.java.canonicalName

        val adapter = recyclerView.adapter
        if (adapter != null && adapter.itemCount > 0) {
            // Scans attached children from the end and stops at the first match. If the last item
            // is not attached, no traversal order is set.
            for (i in recyclerView.childCount - 1 downTo 0) {
                val child = recyclerView.getChildAt(i)
                if (recyclerView.getChildAdapterPosition(child) == adapter.itemCount - 1) {
                    info.setTraversalAfter(child)
                    break
                }
            }
        }
    }
}
