/*
 * Shows filter and sort options in a bottom sheet with two tabs in a ViewPager, and passes each
 * change on through onUpdate. The dialog holds the latest aggregations map and sort value. A new
 * sort from SortTab replaces sortValue, while a filter change resends the stored map, and both
 * then send the pair to onUpdate. updateFiltersAndSort replaces both stored values and pushes them
 * into the tabs.
 */
package com.soldavo.android.ui.bottomsheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.soldavo.android.R
import com.soldavo.android.bean.graphql.AggregationLabel
import com.soldavo.android.bean.graphql.FilterGroup
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.tab.FilterTab
import com.soldavo.android.ui.tab.SortTab

class FilterSortingBottomSheetDialog(
    context: Activity,
    sort: Sort,
    sortEnabled: Boolean,
    private var aggregations: Map<AggregationLabel, FilterGroup>,
    private val onUpdate: (Map<AggregationLabel, FilterGroup>, Sort) -> Unit
) : BottomSheetDialog(context), ViewPager.OnPageChangeListener {

    private val sortTab: SortTab
    private val filterTab: FilterTab

    private val viewPager: ViewPager

    private val tabAdapter: TabsPagerAdapter

    private var sortValue: Sort
    private var currentPosition = 0

    init {
        val inflater = LayoutInflater.from(context)
        // Inflating against the decor view with attachToRoot false resolves the root layout params
        // without attaching the view, and setContentView attaches it below.
        val view = inflater.inflate(R.layout.filter_sorting_container, context.window.decorView as ViewGroup, false)

        sortValue = sort
        sortTab = SortTab(sort, sortEnabled, this::onNewSortValue)

        filterTab = FilterTab(context, aggregations, this::onFiltersUpdated)

        viewPager = view.findViewById(R.id.view_pager)
        // Array order fixes the page indices, filter at 0 and sort at 1, which selectFilterTab,
        // selectSortTab and the starting currentPosition of 0 all rely on.
        tabAdapter = TabsPagerAdapter(context, arrayOf(
                filterTab,
                sortTab
        ))
        viewPager.adapter = tabAdapter
        viewPager.addOnPageChangeListener(this)

        val tabLayout = view.findViewById<TabLayout>(R.id.sliding_tabs)

        // The listener runs after the next layout pass, when setupWithViewPager has created the
        // tabs, and then copies each tab's content description onto them.
        tabLayout.viewTreeObserver.addOnGlobalLayoutListener(InnerLayoutListener(tabLayout, tabAdapter))
        tabLayout.setupWithViewPager(viewPager)

        setContentView(view)

        // This must follow setContentView, because only then does the view have the sheet
        // container as its parent; BottomSheetBehavior.from throws if that parent carries no
        // BottomSheetBehavior.
        try {
            // Prevent the bottom sheet from being dismissed by dragging down on the view
            BottomSheetBehavior.from(view.parent as View).isHideable = false
        } catch (ignore: Throwable) {
            // we'll suppress any exception due to trying to adjust the draggable behavior
        }
    }

    fun selectFilterTab() {
        viewPager.currentItem = 0
    }

    fun selectSortTab() {
        viewPager.currentItem = 1
    }

    fun updateFiltersAndSort(aggregations: Map<AggregationLabel, FilterGroup>, sort: Sort) {
        this.aggregations = aggregations
        this.sortValue = sort

        filterTab.updateFilters(aggregations)
        sortTab.updateSelectedSort(sort)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Going from page 0 to page 1 calls onHidden on the filter tab, then onVisible on the sort
        // tab.
        tabAdapter.getTab(currentPosition).onHidden()
        currentPosition = position
        tabAdapter.getTab(currentPosition).onVisible()
    }

    private fun onNewSortValue(sort: Sort) {
        this.sortValue = sort
        // The new sort is stored first, so later filter updates send it too.
        onUpdate(aggregations, sortValue)
    }

    private fun onFiltersUpdated() {
        // The map sent is the one given at construction or by the last updateFiltersAndSort.
        onUpdate(aggregations, sortValue)
    }

}
