package com.soldavo.android.ui.ebook.presenter.fixed

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Turns touches on the view into single-tap callbacks and a pinch zoom. The zoom is clamped to
 * between 1x and 3x, and its pivot is exposed for drawing.
 */
class ZoomAndTapHelper(
  private val view: View,
  private val tapCallback: () -> Unit
) {

  private val gestureDetector = GestureDetector(view.context, InnerSingleTapListener())
  private val scaleGestureDetector = ScaleGestureDetector(view.context, InnerScaleListener())

  var scaleFactor = 1f
    private set

  var pivotX = 0f
    private set

  var pivotY = 0f
    private set

  init {
    // Both detectors see every event. Only the scale detector's result is returned as consumed.
    view.setOnTouchListener { _, event ->
      gestureDetector.onTouchEvent(event)
      scaleGestureDetector.onTouchEvent(event)
    }
  }

  private inner class InnerSingleTapListener : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(event: MotionEvent): Boolean {
      tapCallback.invoke()
      // Returning false leaves the tap unconsumed.
      return false
    }

  }

  private inner class InnerScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    private var currentSpan: Float = 0f
    private var startFocusX: Float = 0f
    private var startFocusY: Float = 0f

    /**
     * Returning true accepts the gesture. The span and focus recorded here are the baseline for
     * the first onScale.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector?) : Boolean {
      if (detector != null) {
        currentSpan = detector.currentSpan
        startFocusX = detector.focusX
        startFocusY = detector.focusY
      }
      return true
    }

    override fun onScale(detector: ScaleGestureDetector?): Boolean {
      if (detector == null) {
        return false
      }

      // The ratio is taken against the last accepted span, so a rejected step keeps comparing
      // against that baseline.
      val multiplier = detector.currentSpan / currentSpan

      val targetScale = scaleFactor * multiplier
      var valid: Boolean

      // can't scale more than 3x or less than 1x
      valid = targetScale >= 1f && targetScale <= 3f

      if (valid) {
        scaleFactor *= multiplier

        // only appropriate to update pivot of we're actually growing in size
        if (multiplier >= 1f) {
          // update pivot point so that the zoom is
          // centered directly beneath the first touch
          pivotX += (startFocusX - pivotX) * (1f - 1f / multiplier)
          // Example: multiplier 2, focus 100, pivot 0 gives a pivot of 0 + 100 * 0.5 = 50.
          pivotY += (startFocusY - pivotY) * (1f - 1f / multiplier)
        } else {
          val centerX = view.width / 2f
          val centerY = view.height / 2f
          // when shrinking, move the pivot point towards the center of the view
          pivotX += (centerX - pivotX) * (1f - multiplier)
          // Example: multiplier 0.5, centre 200, pivot 50 gives a pivot of 50 + 150 * 0.5 = 125.
          pivotY += (centerY - pivotY) * (1f - multiplier)
        }

        view.invalidate()

        // track final span for calculating next difference
        currentSpan = detector.currentSpan
      }

      return valid
    }

  }

}
