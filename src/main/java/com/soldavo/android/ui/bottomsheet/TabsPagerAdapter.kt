/*
 * Feeds the ViewPager one page per Tab, in array order, and takes each page title from its tab. A
 * page's view is inflated by its Tab when the pager asks for it. destroyItem removes that view
 * again and calls the tab's onDestroyed. The view itself is the page key that isViewFromObject
 * compares by identity.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.soldavo.android.ui.Tab

/**
 * Supplies individual tab content (views) to the ViewPager
 */
internal class TabsPagerAdapter(context: Context, private val tabs: Array<Tab>) : PagerAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position].getTabTitle()
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        // attachToRoot is false, so the view is added to the pager explicitly on the next line.
        val view = tabs[position].inflate(inflater, viewGroup, false)
        viewGroup.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        tabs[position].onDestroyed()
    }

    override fun isViewFromObject(view: View, other: Any): Boolean {
        return view === other
    }

    fun getTab(position: Int): Tab {
        return tabs[position]
    }

}
