/*
 * Asks the framework to dispatch window insets again for a view once it is attached. Both classId
 * branches do the same thing, and detach events are ignored.
 */
package o.com.soldavo.android.ui.util

import android.view.View
import androidx.core.view.ViewCompat

class WindowUtilsAttachListener(val classId: Int) : View.OnAttachStateChangeListener {

  override fun onViewAttachedToWindow(targetView: View) {
    when (classId) {
      0 -> {
        // Removing itself first makes the listener one-shot, so later attaches of the same view no
        // longer trigger a request.
        targetView.removeOnAttachStateChangeListener(this)
        val sViewPropertyAnimatorMap = ViewCompat.sViewPropertyAnimatorMap
        ViewCompat.Api20Impl.requestApplyInsets(targetView)
      }
      else -> {
        targetView.removeOnAttachStateChangeListener(this)
        val sViewPropertyAnimatorMap = ViewCompat.sViewPropertyAnimatorMap
        ViewCompat.Api20Impl.requestApplyInsets(targetView)
      }
    }
  }

  override fun onViewDetachedFromWindow(p0: View) {
  }
}
