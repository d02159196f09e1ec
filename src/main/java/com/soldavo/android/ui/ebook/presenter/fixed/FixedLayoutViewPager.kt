/*
 * A ViewPager for fixed-layout pages that passes every touch event to a tap gesture detector and a
 * pinch scale detector before normal paging. Both detector listeners are created with this pager
 * and the value 1. Callback declares the tap and zoom notifications; the pager holds it in a
 * public field and also sets it through setCallback.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.viewpager.widget.ViewPager

import com.soldavo.android.ui8.widget.ZoomImageView.ScaleListener

import com.soldavo.android.ui.comic.ComicBookPresenter.InnerGestureDetector

class FixedLayoutViewPager(
    context: Context, attrs: AttributeSet?
) : ViewPager(context, attrs) {

    interface Callback {
        fun onScreenTapped()
        fun onPageZoomed()
    }

    private val gestureDetector = GestureDetector(context, InnerGestureDetector(1, this))
    private val scaleGestureDetector = ScaleGestureDetector(context, ScaleListener(this, 1))

    @JvmField
    var callback: Callback? = null

    /**
     * Both detectors see every event whatever they return, and the pager's own result is returned,
     * so swiping still changes pages.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        scaleGestureDetector.onTouchEvent(ev)
        return super.onTouchEvent(ev)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }
}
