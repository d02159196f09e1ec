package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.BounceInterpolator
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.soldavo.android.R

/**
 * A rating bar made of stars, with accessibility support for each star.
 */
class SimpleRatingBar @JvmOverloads internal constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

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
        set(value) { field = value; invalidate() }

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

    private val accessibilityHelper = RatingBarAccessibilityHelper(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = resources.displayMetrics.density }
    private val starPath = Path()

    /**
     * Color of the stars' outline.
     */
    private var borderColor: Int = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SimpleRatingBar)
        numberOfStars = a.getInteger(R.styleable.SimpleRatingBar_srb_numberOfStars, 5)
        rating = a.getFloat(R.styleable.SimpleRatingBar_srb_rating, 0f)
        starsSeparation = a.getDimensionPixelSize(R.styleable.SimpleRatingBar_srb_starsSeparation, resources.getDimensionPixelSize(R.dimen.eight_dp) / 2)
        fillColor = a.getColor(R.styleable.SimpleRatingBar_srb_fillColor, 0xFFF9A825.toInt())
        borderColor = a.getColor(R.styleable.SimpleRatingBar_srb_borderColor, 0xFFF9A825.toInt())
        isIndicator = a.getBoolean(R.styleable.SimpleRatingBar_srb_isIndicator, false)
        gravity = Gravity.fromId(a.getInt(R.styleable.SimpleRatingBar_srb_gravity, Gravity.Left.id))
        a.recycle()
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        starsDrawingSpace = RectF(paddingLeft.toFloat(), paddingTop.toFloat(), (w - paddingRight).toFloat(), (h - paddingBottom).toFloat())
    }

    /** Each star a grey five-pointed star, as wide as the accessibility helper counts it, filled with the fill colour up to the rating and outlined in the border colour. */
    override fun onDraw(canvas: Canvas) {
        val space = starsDrawingSpace ?: return
        val size = (space.width() - starsSeparation * (numberOfStars - 1)) / numberOfStars
        val radius = minOf(size, space.height()) / 2
        for (star in 0 until numberOfStars) {
            val offset = (size + starsSeparation) * star
            val left = if (gravity === Gravity.Right) space.right - offset - size else space.left + offset
            starPath.reset()
            for (point in 0 until 10) {
                val r = if (point % 2 == 0) radius else radius * 0.4f
                val angle = Math.PI * (point / 5.0 - 0.5)
                val x = left + size / 2 + r * Math.cos(angle).toFloat()
                val y = space.centerY() + r * Math.sin(angle).toFloat()
                if (point == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
            }
            starPath.close()
            paint.style = Paint.Style.FILL
            paint.color = 0xFFBDBDBD.toInt()
            canvas.drawPath(starPath, paint)
            val filled = (rating - star).coerceIn(0f, 1f) * size
            canvas.save()
            if (gravity === Gravity.Right) canvas.clipRect(left + size - filled, space.top, left + size, space.bottom)
            else canvas.clipRect(left, space.top, left + filled, space.bottom)
            paint.color = fillColor
            canvas.drawPath(starPath, paint)
            canvas.restore()
            paint.style = Paint.Style.STROKE
            paint.color = borderColor
            canvas.drawPath(starPath, paint)
        }
    }

    /** A tap on a star rates the title with it, as the accessibility click on that star does. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isIndicator) return false
        if (event.action == MotionEvent.ACTION_UP) {
            val star = accessibilityHelper.getVirtualViewAt(event.x, event.y)
            if (star != ExploreByTouchHelper.INVALID_ID) accessibilityHelper.getAccessibilityNodeProvider(this)?.performAction(star, AccessibilityNodeInfoCompat.ACTION_CLICK, null)
        }
        return true
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean =
        accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)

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

        public override fun getVirtualViewAt(x: Float, y: Float): Int {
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
                    // separation 5 put star 0 at 120 - (10 + 16) = 94 to 110.
                    boundsInParentLeft = width - (starsDrawingSpace!!.left + (starWidth + starsSeparation) * virtualViewId + starWidth)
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
