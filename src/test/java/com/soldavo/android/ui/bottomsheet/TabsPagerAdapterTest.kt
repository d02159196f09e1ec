package com.soldavo.android.ui.bottomsheet

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.ui.Tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The tab pager of the filter/sort sheet and the my-shelf screen: a tab that builds its own list is
 * shown as a page, titled by the tab, and told when its page is destroyed.
 */
@RunWith(RobolectricTestRunner::class)
class TabsPagerAdapterTest {

    private class ListTab(private val list: RecyclerView) : Tab {
        var destroyed = 0
        override fun getTabTitle() = "Holds"
        override fun inflate(): RecyclerView = list
        override fun onDestroyed() {
            destroyed++
        }
    }

    @Test
    fun pageShowsTheTabsOwnListAndReportsItsDestruction() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context)
        val tab = ListTab(list)
        val adapter = TabsPagerAdapter(context, arrayOf(tab))
        val pager: ViewGroup = FrameLayout(context)

        val page = adapter.instantiateItem(pager, 0)

        assertSame(list, page)
        assertSame(pager, list.parent)
        assertEquals("Holds", adapter.getPageTitle(0))
        assertEquals("Holds", tab.tabContentDescription)

        adapter.destroyItem(pager, 0, page)

        assertEquals(0, pager.childCount)
        assertEquals(1, tab.destroyed)
    }
}
