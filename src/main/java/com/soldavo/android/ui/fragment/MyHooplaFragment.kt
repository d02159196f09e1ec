/*
 * Hosts a ViewPager of Tab objects and drives their visibility callbacks. On each resume it
 * registers itself as the controller's callback and asks whether the library changed. The answer
 * arrives in onCheckIfLibraryChanged, which runs CheckIfLibraryChangedAction to rebuild the tabs
 * and pick the current one. Page selection and kids-mode toggles then call onHidden and onVisible
 * through the shared tabs list and currentTab index. The inner TabAdapter inflates and destroys
 * tab views from the same list.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.soldavo.android.R
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.controller.MyHooplaController
import com.soldavo.android.controller.MyHooplaControllerImpl
import com.soldavo.android.ui.Tab

class MyHooplaFragment : BaseBottomNavigationFragment(), MyHooplaController.Callback, ViewPager.OnPageChangeListener {

    val controller = MyHooplaControllerImpl()
    lateinit var viewPager: ViewPager
    val tabs = ArrayList<Tab>()
    var currentTab = 0

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.my_hoopla_fragment, container, false)
        viewPager = view.findViewById(R.id.view_pager)
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        return view
    }

    override fun onPageSelected(position: Int) {
        // getOrNull tolerates a currentTab that is past the end of the list.
        tabs.getOrNull(currentTab)?.onHidden()
        if (currentTab == position) {
            return
        }
        currentTab = position
        tabs[currentTab].onVisible()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the callback while paused keeps controller results from reaching the fragment
        // until onResume sets it again.
        controller.callback = null
    }

    override fun onResume() {
        super.onResume()
        controller.callback = this
        controller.checkIfLibraryChanged()
    }

    override fun onCheckIfLibraryChanged(libraryChanged: Boolean, holdsEnabled: Boolean, titleRequestsEnabled: Boolean) {
        ensureActivityAndFragmentState(CheckIfLibraryChangedAction(libraryChanged, this, holdsEnabled, titleRequestsEnabled))
    }

    /**
     * Opens the holds help page, linked from the empty holds tab.
     */
    fun onHelpRequested() {
        fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.HOLDS))
    }

    /**
     * Opens the full borrowing history, linked from the borrowed tab.
     */
    fun onViewMoreHistoryClicked() {
        fragmentHost.addFragment(BorrowingHistoryFragment())
    }

    override fun onKidsModeToggled() {
        try {
            // Errors are swallowed, such as indexing an empty tab list before the first rebuild.
            tabs[currentTab].onVisible()
        } catch (ignored: Throwable) {}
    }

    inner class TabAdapter(
            activity: Activity
    ) : PagerAdapter() {

        private val layoutInflater: LayoutInflater = activity.layoutInflater

        override fun getCount(): Int = tabs.size

        /**
         * Each page is keyed by its own view, the object returned from instantiateItem.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean = view == any

        override fun getPageTitle(position: Int): CharSequence? = tabs[position].tabTitle

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Every call inflates a fresh view from the tab.
            val view = tabs[position].inflate()
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
            try {
                // The view is removed first, so an error from onDestroyed is ignored without
                // leaving the view attached.
                tabs[position].onDestroyed()
            } catch (ignored: Throwable) {}
        }

    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

}
