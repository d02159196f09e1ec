/*
 * Reacts to animation callbacks for one of two owners chosen by classId. With 0, owner is cast to
 * SimpleRatingBar and its current rating goes to ratingListener, marked as not from the user. Any
 * other value casts owner to FilterSortBarDelegate and resets its bar. The cast runs on each
 * callback, so an owner of the wrong type throws ClassCastException at that point.
 */
package com.soldavo.android.ui.widget

import android.animation.Animator
import com.soldavo.android.ui.filter.FilterSortBarDelegate

class SimpleRatingBarAnimatorListener(val classId: Int, val owner: Any) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
        when (classId) {
            0 -> {
                val owner = this.owner as SimpleRatingBar
                val ratingListener = owner.ratingListener
                ratingListener?.onRatingChanged(owner, owner.rating, false)
            }
            else -> {
                val _this = this.owner as FilterSortBarDelegate
                val filterSortBar = _this.filterSortBar
                // Cancel and end both put the bar back at translationY 0 and set the scroll
                // listener's delta to its maxTranslation, so a cancelled animation leaves the same
                // state as a finished one.
                filterSortBar.translationY = 0f
                _this.scrollListener.delta = _this.scrollListener.maxTranslation
            }
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (classId) {
            0 -> {
                val owner = this.owner as SimpleRatingBar
                val ratingListener = owner.ratingListener
                ratingListener?.onRatingChanged(owner, owner.rating, false)
            }
            else -> {
                val _this = this.owner as FilterSortBarDelegate
                val filterSortBar = _this.filterSortBar
                filterSortBar.translationY = 0f
                _this.scrollListener.delta = _this.scrollListener.maxTranslation
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        when (classId) {
            0 -> {
                val owner = this.owner as SimpleRatingBar
                val ratingListener = owner.ratingListener
                ratingListener?.onRatingChanged(owner, owner.rating, false)
            }
            else -> {
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
