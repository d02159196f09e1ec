/*
 * Wraps a page-change listener so that a LayoutDirectionViewPager reports positions in the
 * adapter's own order when isRtl is true. Selection is mirrored with count - position - 1. Scroll
 * events are rebuilt from pixel offsets, using each page's width. Scroll-state changes pass
 * through untouched.
 */
package o.com.soldavo.android.ui.comic

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.soldavo.android.ui.comic.LayoutDirectionViewPager

class ReversingOnPageChangeListener : ViewPager.OnPageChangeListener {

    val layoutPager: LayoutDirectionViewPager
    val mListener: ViewPager.OnPageChangeListener

    constructor(pager: LayoutDirectionViewPager, mListener: ViewPager.OnPageChangeListener) {
        layoutPager = pager
        this.mListener = mListener
    }

    override fun onPageScrollStateChanged(state: Int) {
        mListener.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(scrolledPosition: Int, scrolledOffset: Float, scrolledOffsetPixels: Int) {
        val totalWidth: Int = layoutPager.width
        val layoutPagerCopy = layoutPager
        val adapter: PagerAdapter? = LayoutDirectionViewPager.getSuperAdapter(layoutPagerCopy)
        var position: Int = scrolledPosition
        var positionOffset: Float = scrolledOffset
        var positionOffsetPixels: Int = scrolledOffsetPixels
        // Without RTL, or without an adapter, the raw scroll values are forwarded unchanged.
        if (layoutPagerCopy.isRtl)
            if (adapter != null) {
                val count: Int = adapter.getCount()
                val curWidth: Float = totalWidth.toFloat() * (1 - adapter.getPageWidth(position))
                // Starts from the pixels the current page leaves unused plus the scroll offset.
                // With width 1000, full-width pages, count 5, position 1 and 300 pixels, the loop
                // runs once, reaching position 2 with -700 left.
                var runningWidth: Int = curWidth.toInt() + scrolledOffsetPixels
                // Step over the pages still covered by the remaining offset.
                while (position < count && runningWidth > 0) {
                    position += 1
                    runningWidth -= (adapter.getPageWidth(position) * totalWidth).toInt()
                }
                // Continuing that example, position becomes 2, pixels become 700 and the offset
                // becomes 700 / 1000 = 0.7. With a zero offset the loop is skipped, so only the
                // position is mirrored.
                position = count - position - 1
                positionOffsetPixels = -runningWidth
                positionOffset = positionOffsetPixels / (adapter.getPageWidth(position) * totalWidth)
            }
        mListener.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(selectedPosition: Int) {
        val layoutPagerCopy = layoutPager
        val adapter: PagerAdapter? = LayoutDirectionViewPager.getSuperAdapter(layoutPagerCopy)
        var position: Int = selectedPosition
        if (layoutPagerCopy.isRtl)
            if (adapter != null) {
                // With count 5, a selected position of 0 is reported as 4, and 4 as 0.
                position = adapter.getCount() - selectedPosition - 1
            } else {
                position = selectedPosition
            }
        mListener.onPageSelected(position)
    }

}
