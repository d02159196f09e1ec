package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.animation.BounceInterpolator
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.soldavo.android.R

/**
 * A rating bar made of stars, with accessibility support for each star.
 */
class SimpleRatingBar internal constructor(context: Context) : View(context) {

    /**
     * Side from which the stars are laid out.
     */
    enum class Gravity(var id: Int) {

        Left(0), Right(1);

        companion object {

            @JvmStatic
            fun fromId(id: Int): Gravity {
                for (gravity in Gravity.values()) {
                    if (gravity.id == id) return gravity
                }
                // Unknown ids fall back to Left rather than throwing.
                return Left
            }
        }
    }

    internal var ratingListener: OnRatingBarChangeListener? = null

    /**
     * indicates how many stars should be drawn
     */
    var numberOfStars = 0
        private set

    /**
     * The rating, or the number of stars filled.
     */
    var rating = 0f

    /**
     * Separation between stars, in pixels
     */
    var starsSeparation: Int = 0
        private set

    /**
     * Space in which all the stars are drawn
     */
    private var starsDrawingSpace: RectF? = null

    /**
     * When true, the bar only shows the rating and user actions are ignored
     */
    var isIndicator: Boolean = false
        internal set

    /**
     * Which side does the stars face?
     */
    var gravity = Gravity.Left
        internal set

    /**
     * Color of the filled part of the stars.
     */
    private var fillColor: Int = 0

    fun setFillColor(color: Int) {
        fillColor = color
        invalidate()
    }

    /**
     * Interface definition for a callback to be invoked when the rating bar value changes.
     */
    interface OnRatingBarChangeListener {

        /**
         * Notification that the rating has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param ratingBar        The RatingBar whose rating has changed.
         * @param rating           The current rating.
         * @param fromUser         True if the rating change was initiated by the user.
         */
        fun onRatingChanged(ratingBar: SimpleRatingBar, rating: Float, fromUser: Boolean)
    }

    /**
     * An ExploreByTouchHelper that speaks the rating when navigating using accessibility
     */
    inner class RatingBarAccessibilityHelper(host: SimpleRatingBar) : ExploreByTouchHelper(host) {

        override fun getVirtualViewAt(x: Float, y: Float): Int {
            // Indicator bars expose no star under touch, and nothing is hit before
            // starsDrawingSpace is set.
            if (!isIndicator && starsDrawingSpace != null && starsDrawingSpace!!.contains(x, y)) {
                // With Right gravity x is mirrored, so star 0 is the one nearest the right edge.
                val userPosition = if (gravity === Gravity.Right) width - x else x
                if (userPosition < starsDrawingSpace!!.left || userPosition > starsDrawingSpace!!.right) {
                    return ExploreByTouchHelper.INVALID_ID
                }
                val relativePosition = userPosition - starsDrawingSpace!!.left
                // Example: 5 stars, drawing width 100 and separation 5 give a star size of (100 -
                // 4 * 5) / 5 = 16.
                val starSize = (starsDrawingSpace!!.width() - starsSeparation * (numberOfStars - 1)) / numberOfStars
                for (max in 0..numberOfStars - 1) {
                    // Touches falling in a separation gap match no star and end at INVALID_ID.
                    val xmin = (starSize + starsSeparation) * max
                    val xmax = xmin + starSize
                    if (relativePosition >= xmin && relativePosition <= xmax) {
                        return max
                    }
                }
            }
            return ExploreByTouchHelper.INVALID_ID
        }

        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            for (x in 0..numberOfStars - 1) {
                virtualViewIds.add(x)
            }
        }

        override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
            if (virtualViewId >= 0 && starsDrawingSpace != null && virtualViewId < numberOfStars) {
                val itemPosition = virtualViewId + 1
                // Descriptions are 1-based, so virtual view 0 is read as one star.
                node.contentDescription = context.resources.getQuantityString(
                        R.plurals.star_rating_description,
                        itemPosition,
                        itemPosition)
                // The click action is added in indicator mode too; onPerformActionForVirtualView
                // then returns false.
                node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                if (!isIndicator) {
                    node.isClickable = true
                }
                // Only the star equal to the rating, within 0.01, is checked; a fractional rating
                // checks no star.
                if (Math.abs(rating - itemPosition) < 0.01f) {
                    node.isChecked = true
                    node.isCheckable = true
                }
                val starWidth = (starsDrawingSpace!!.width() - starsSeparation * (numberOfStars - 1)) / numberOfStars
                var boundsInParentLeft = starsDrawingSpace!!.left + (starWidth + starsSeparation) * virtualViewId
                if (gravity === Gravity.Right) {
                    // Mirrors the bounds. Example: width 120, left 10, star width 16 and
                    // separation 5 put star 0 at 120 - (10 + 21) = 89 to 105.
                    boundsInParentLeft = width - (starsDrawingSpace!!.left + (starWidth + starsSeparation) * itemPosition)
                }
                val boundsInParentRight = boundsInParentLeft + starWidth
                val boundsInParent = Rect(
                        boundsInParentLeft.toInt(),
                        starsDrawingSpace!!.top.toInt(),
                        boundsInParentRight.toInt(),
                        starsDrawingSpace!!.bottom.toInt())
                node.setBoundsInParent(boundsInParent)
            }
        }

        override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
            if (!isIndicator) {
                if (action == AccessibilityNodeInfoCompat.ACTION_CLICK && virtualViewId >= 0 && virtualViewId < numberOfStars) {
                    // Clicking virtual view n sets the rating to n + 1 whole stars.
                    val rating = (virtualViewId + 1).toFloat()
                    this@SimpleRatingBar.rating = rating
                    if (ratingListener != null) {
                        ratingListener!!.onRatingChanged(this@SimpleRatingBar, rating, true)
                    }
                    invalidateVirtualView(virtualViewId)
                    return true
                }
            }
            return false
        }
    }

    /**
     * Settings for the rating animation
     */
    class AnimationBuilder {
        var ratingTarget: Float = 0f
        var duration: Long = 0
        var interpolator: BounceInterpolator? = null
        var repeatCount: Int = 0
        var repeatMode: Int = 0
    }

    /**
     * Saved view state holding the rating
     */
    class SavedState(source: Parcel) : View.BaseSavedState(source) {

        var rating = 0f

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // The rating is written after the base state, and the creator must read it back in
            // that same order.
            out.writeFloat(rating)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SimpleRatingBarSavedStateCreator()
        }
    }
}
