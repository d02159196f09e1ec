package com.soldavo.android.ui8.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutViewPager

/**
 * Image view that fits its bitmap into the view and lets a pinch zoom it (1x to 4x) and a drag move
 * the zoomed image. The image matrix maps bitmap to view coordinates, so callers invert it to find
 * the bitmap point under a touch. The listener hears when the image leaves and regains its fitted size.
 */
class ZoomImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    interface ZoomBoundsListener {
        fun onZoomIn()
        fun onZoomedOut()
    }

    /**
     * Pinch listener; targetKind picks the target: 0 zooms a ZoomImageView, 1 reports the pinch to a
     * FixedLayoutViewPager's callback.
     */
    class ScaleListener(private val target: Any, private val targetKind: Int) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            when (targetKind) {
                0 -> (target as ZoomImageView).zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
                1 -> (target as FixedLayoutViewPager).callback?.onPageZoomed()
            }
            return true
        }
    }

    private var zoomBoundsListener: ZoomBoundsListener? = null
    private val fitMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private var scale = 1f
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener(this, 0))
    private val dragDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Only a zoomed image moves; at the fitted size drags are left to the pager.
            if (scale <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    /** False while the ImageView constructor runs, before these fields exist. */
    private val constructed = true

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setZoomBoundsListener(listener: ZoomBoundsListener?) {
        zoomBoundsListener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (constructed) resetZoom()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetZoom()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        dragDetector.onTouchEvent(event)
        return true
    }

    /**
     * Scales about the focus point, keeping the total scale between 1x and 4x, and tells the listener
     * when the image first zooms in or returns to 1x.
     */
    fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val wasZoomed = scale > 1f
        val newScale = (scale * factor).coerceIn(1f, MAX_SCALE)
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY)
        scale = newScale
        if (scale == 1f) zoomMatrix.reset()
        applyMatrix()
        if (!wasZoomed && scale > 1f) zoomBoundsListener?.onZoomIn()
        if (wasZoomed && scale == 1f) zoomBoundsListener?.onZoomedOut()
    }

    private fun resetZoom() {
        val wasZoomed = scale > 1f
        fitMatrix.reset()
        val d = drawable
        if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0 && width > 0 && height > 0) {
            fitMatrix.setRectToRect(
                RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        scale = 1f
        zoomMatrix.reset()
        applyMatrix()
        if (wasZoomed) zoomBoundsListener?.onZoomedOut()
    }

    /**
     * Keeps the zoomed image covering the view: an image edge may not move inside the view while the
     * image is larger than it.
     */
    private fun applyMatrix() {
        val d = drawable
        val matrix = Matrix(fitMatrix).apply { postConcat(zoomMatrix) }
        if (d != null) {
            val bounds = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
            matrix.mapRect(bounds)
            val dx = when {
                bounds.width() <= width -> width / 2f - bounds.centerX()
                bounds.left > 0 -> -bounds.left
                bounds.right < width -> width - bounds.right
                else -> 0f
            }
            val dy = when {
                bounds.height() <= height -> height / 2f - bounds.centerY()
                bounds.top > 0 -> -bounds.top
                bounds.bottom < height -> height - bounds.bottom
                else -> 0f
            }
            zoomMatrix.postTranslate(dx, dy)
            matrix.postTranslate(dx, dy)
        }
        imageMatrix = matrix
    }

    private companion object {
        const val MAX_SCALE = 4f
    }
}
