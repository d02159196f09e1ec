/*
 * Wraps another PagerAdapter so a LayoutDirectionViewPager can show its pages in mirrored order
 * when isRtl is true. Each method that takes a position maps it with count - position - 1 before
 * calling the delegate. Count, views, saved state and observer calls pass straight through. isRtl
 * is read on every call, so a change of direction applies from the next call on.
 */
package o.com.soldavo.android.ui.comic

import android.database.DataSetObserver
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout.PagerAdapterObserver
import com.soldavo.android.ui.comic.LayoutDirectionViewPager

class ReversingAdapter: PagerAdapter {

    val layoutPager: LayoutDirectionViewPager
    val delegate: PagerAdapter

    /**
     * Registers an observer on the delegate that is built around this wrapper, tying the
     * delegate's change notifications to this instance.
     */
    constructor(pager: LayoutDirectionViewPager, adapter: PagerAdapter) : super() {
        layoutPager = pager
        delegate = adapter
        adapter.registerDataSetObserver(PagerAdapterObserver(2, this))
    }

    companion object {
        // Runs PagerAdapter's own notifyDataSetChanged, bypassing the override that forwards to the delegate.
        @JvmStatic
        fun superNotifyDataSetChanged(adapter: ReversingAdapter) {
            adapter.notifyDataSetChangedOnSelf()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // With count 5, position 0 maps to 4 and 4 maps to 0. Every position-taking method below
        // repeats this mapping, so a change here must be made in all of them.
        val pos: Int = if (!(layoutPager.isRtl))
            position
        else
            delegate.count - position - 1
        delegate.destroyItem(container, pos, item)
    }

    override fun finishUpdate(container: ViewGroup) {
        delegate.finishUpdate(container)
    }

    override fun getCount(): Int {
        return delegate.count
    }

    /**
     * The delegate's answer is mirrored back into pager order under RTL.
     */
    override fun getItemPosition(item: Any): Int {
        var pos: Int = delegate.getItemPosition(item)
        if (layoutPager.isRtl)
            // POSITION_UNCHANGED (-1) and POSITION_NONE (-2) are flags, not indices, so under RTL
            // both become POSITION_NONE and the pager recreates the item.
            if (pos == -1 || pos == -2)
                pos = -2
            else
                pos = delegate.count - pos - 1
        return pos
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val pos: Int = if (!(layoutPager.isRtl))
            position
        else
            delegate.count - position - 1
        return delegate.getPageTitle(pos)
    }

    override fun getPageWidth(position: Int): Float {
        val pos: Int = if (!(layoutPager.isRtl))
            position
        else
            delegate.count - position - 1
        return delegate.getPageWidth(pos)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pos: Int = if (!(layoutPager.isRtl))
            position
        else
            delegate.count - position - 1
        return delegate.instantiateItem(container, pos)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return delegate.isViewFromObject(view, item)
    }

    /**
     * Goes to the delegate, which also holds every observer registered through this wrapper.
     */
    override fun notifyDataSetChanged() {
        delegate.notifyDataSetChanged()
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        delegate.registerDataSetObserver(observer)
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        delegate.restoreState(state, loader)
    }

    override fun saveState(): Parcelable? {
        return delegate.saveState()
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        val pos: Int = if (!(layoutPager.isRtl))
            position
        else
            delegate.count - position - 1
        delegate.setPrimaryItem(container, pos, item)
    }

    override fun startUpdate(container: ViewGroup) {
        delegate.startUpdate(container)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        delegate.unregisterDataSetObserver(observer)
    }

    /**
     * The View-typed overloads forward the same way as the ViewGroup ones, so either PagerAdapter
     * entry point reaches the delegate.
     */
    override fun finishUpdate(container: View) {
        delegate.finishUpdate(container)
    }

    override fun startUpdate(container: View) {
        delegate.startUpdate(container)
    }

    override fun setPrimaryItem(container: View, position: Int, item: Any) {
        val pos: Int = if (!(layoutPager.isRtl))
            position
        else
            delegate.count - position - 1
        delegate.setPrimaryItem(container, pos, item)
    }

    /**
     * Reaches only the base class's own observer list, which the overridden register method never
     * fills because it forwards to the delegate.
     */
    private fun notifyDataSetChangedOnSelf() {
        super.notifyDataSetChanged()
    }

}
