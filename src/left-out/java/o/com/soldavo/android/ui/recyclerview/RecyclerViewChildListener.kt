/*
 * Gives each list child an accessibility delegate built with its adapter position when the child
 * attaches. On detach it clears that delegate and the forward-focus link, so recycled views carry
 * no old position.
 */
package o.com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewChildListener(private val header: TextView, private val moreButton: View, private val recyclerView: RecyclerView) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(child: View) {
        run {
            val adapter = recyclerView.adapter ?: return
            val position = recyclerView.getChildAdapterPosition(child)
            // -1 means the view has no adapter position, so it gets no delegate.
            if (position == -1) return
            ViewCompat.setAccessibilityDelegate(child, ChildViewAccessibilityDelegate(position, header, adapter, moreButton, child))
        }
    }

    override fun onChildViewDetachedFromWindow(child: View) {
        ViewCompat.setAccessibilityDelegate(child, null)
        child.nextFocusForwardId = View.NO_ID
    }
}
