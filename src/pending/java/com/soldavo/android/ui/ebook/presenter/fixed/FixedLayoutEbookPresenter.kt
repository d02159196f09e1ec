package com.soldavo.android.ui.ebook.presenter.fixed

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.viewpager.widget.PagerAdapter
import com.soldavo.android.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

class FixedLayoutEbookPresenter {

    private suspend fun togglePlaybackAfterDelay() {
        delay(1000L)
        onScreenTapped()
    }

    // Moves to the next spread in reading direction; stays put at the last one.
    private suspend fun onPageCompleteAfterDelay() {
        try {
            delay(1500L)
            // At either end this throws into the empty catch below, so setCurrentItem is skipped
            // and the pager stays on the last spread.
            viewPager.setCurrentItem(if (layoutDirection == LayoutDirection.LTR) {
                if (viewPager.currentItem + 1 >= adapter!!.count) throw Exception()
                viewPager.currentItem + 1
            } else {
                if (viewPager.currentItem - 1 <= -1) throw Exception()
                viewPager.currentItem - 1
            })
        } catch (ignore: Throwable) {
        }
    }

    private suspend fun internalInitializeAfterDelay(viewInflated: Ref.BooleanRef, observer: ViewTreeObserver.OnGlobalLayoutListener?) {
        try {
            delay(1000L)
            // This is a fallback for when the layout listener has not inflated yet. Setting the
            // shared flag first keeps inflateView from running twice.
            if (!viewInflated.element) {
                viewInflated.element = true
                activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(observer)
                inflateView()
            }
        } catch (e: Throwable) {
            showMessage(activity.getString(R.string.generic_error))
        }
    }

    inner class InnerAdapter(val initData: InitData) : PagerAdapter() {
        var currentIndex: Int = -1
        var currentItem: FixedLayoutPageView? = null

        override fun getCount(): Int {
            return initData.spreads.size
        }

        /**
         * instantiateItem returns the page view itself as the key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return FixedLayoutPageView(activity).apply {
                setCallback(this@FixedLayoutEbookPresenter)
                setPlaybackSpeed(playbackSpeed.speed)
                setUp(initData, position)
            }.apply {
                container.addView(this)
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // The pager calls this repeatedly for the same page. Only a change resets the old page
            // and starts the new one.
            if (currentIndex != position) {
                try {
                    // Errors are swallowed so that a failing old page cannot stop the new one from
                    // taking over.
                    currentItem?.resetPlayback()
                } catch (ignored: Throwable) {
                }
                try {
                    currentIndex = position
                    (`object` as FixedLayoutPageView).run {
                        if (playing) {
                            playWhenReady()
                        }
                        setPlaybackSpeed(playbackSpeed.speed)
                        currentItem = this
                    }
                } catch (ignored: Throwable) {
                }
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (`object` as View).run {
                container.removeView(this)
            }
        }
    }
}
