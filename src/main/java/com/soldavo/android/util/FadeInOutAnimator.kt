/*
 * Fades one or more views between shown and hidden, with one listener per view that starts the
 * alpha animation and then sets visibility around it. The CompatToolbar constructor wraps a single
 * view, and the list constructor wraps one listener for each view in the list.
 */
package com.soldavo.android.util

import android.animation.Animator
import android.view.View
import com.soldavo.android.ui.widget.CompatToolbar

class FadeInOutAnimator {

    private val items: List<InnerAnimationListener>

    internal constructor(view: CompatToolbar) {
        items = listOf(InnerAnimationListener(view))
    }

    internal constructor(views: List<View>) {
        items = arrayListOf<InnerAnimationListener>().apply {
            views.forEach { add(InnerAnimationListener(it)) }
        }
    }

    // Each view fades to the opposite of its current visibility, as the reader's scrubber does.
    fun animate() = items.forEach { it.animate() }

    class InnerAnimationListener(private val view: View) : Animator.AnimatorListener {

        fun animate() {
            // The target alpha is 0 when the view is visible and 1 otherwise, over 800 ms, with
            // this object as the listener so that start and end can adjust visibility.
            view.animate().alpha(if (view.visibility == View.VISIBLE) 0f else 1f).setDuration(800).setListener(this)
        }

        override fun onAnimationStart(animation: Animator) {
            // A hidden view fading in sits at alpha 0, so it is made visible first or the fade-in
            // would not show.
            if (view.alpha == 0f) {
                view.visibility = View.VISIBLE
            }
        }

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            // Alpha 0 at the end means the view faded out, so it leaves the layout; any other
            // alpha keeps it visible.
            view.visibility = if (view.alpha == 0f) View.GONE else View.VISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {}
    }
}
