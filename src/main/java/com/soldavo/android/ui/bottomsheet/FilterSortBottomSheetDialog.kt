/*
 * Shows filters and sort options in a two-page ViewPager inside a fixed-height bottom sheet that
 * cannot be dragged or hidden. A TabLayout gives one tab per page plus a final close tab. The two
 * container views are built once and handed to the pager adapter. update() refills them from a
 * FilterType-to-Filter map. When any filter or sort control changes, both containers are swapped
 * for progress bars and callback receives the map. The containers stay in that loading state until
 * update() is called again with new data.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab
import com.soldavo.android.R
import android.view.View
import androidx.viewpager.widget.PagerAdapter

import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.ui.toolkit.addMultiSelectFilter
import com.soldavo.android.ui.toolkit.addSwitchFilter
import com.soldavo.android.ui.toolkit.populateRadioGroup

/**
 * Android BottomSheetDialog loading FilterSort modal views.
 *
 * @param context the context the dialog and its views are created with
 * @param callback invoked with the filters whenever a filter or sort value changes
 */
class FilterSortBottomSheetDialog(
    context: Context,
    lastSelected: Boolean,
    filters: Map<FilterType, Filter>,
    private val callback: (Map<FilterType, Filter>) -> Unit
) : BottomSheetDialog(context) {

    /**
     * Inside member functions, context resolves to the dialog's own getContext(), so the
     * constructor argument is kept here for building views and reading strings.
     */
    private val originalContext: Context = context
    val tabs = listOf(R.string.filter_label, R.string.sort_label)
    /**
     * Index of the page tab to return to when the close tab is tapped. It starts on the sort page
     * when lastSelected is true.
     */
    var lastSelectedTab = if (lastSelected) 1 else 0
    val filterViewContainer: LinearLayout
    val sortViewContainer: RadioGroup

    init {
        // A sheet that is neither draggable nor hideable can only be closed through the close tab
        // or by dismissing the dialog.
        val behavior = this.getBehavior()
        behavior.isDraggable = false
        behavior.isHideable = false

        // At density 2.0, 25dp gives 50px. The filter container uses this only below its content,
        // while the sort container pads top and bottom.
        val paddingAsPx = (25 * context.resources.displayMetrics.density).toInt()
        val sidePaddingAsPx = (25 * context.resources.displayMetrics.density).toInt()

        filterViewContainer = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            orientation = LinearLayout.VERTICAL
            setPadding(sidePaddingAsPx, 0, sidePaddingAsPx, paddingAsPx)
        }

        sortViewContainer = RadioGroup(context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            orientation = RadioGroup.VERTICAL
            setPadding(sidePaddingAsPx, paddingAsPx, sidePaddingAsPx, paddingAsPx)
        }

        val contentView = LayoutInflater.from(context).inflate(R.layout.filter_sorting_sheet, null, false)
        val viewPager = contentView.findViewById<ViewPager>(R.id.view_pager)

        viewPager.adapter = ContainerPagerAdapter()
        // Keeps the pager page in step with lastSelectedTab, so the sort page is shown when that
        // tab is the one remembered.
        if (lastSelected) {
            viewPager.currentItem = 1
        }

        val tabLayout = contentView.findViewById<TabLayout>(R.id.tab_layout)
        // setupWithViewPager creates one tab per adapter page (two), so the close tab added next
        // lands at index 2, which is tabCount - 1.
        tabLayout.setupWithViewPager(viewPager)

        addCloseTab(tabLayout, viewPager)
        setTabLayoutAppearance(tabLayout)

        setContentView(
            contentView,
            ViewGroup.LayoutParams(
                MATCH_PARENT, context.resources.getDimensionPixelOffset(R.dimen.filter_sorting_dialog_height)
            )
        )

        // Fills both containers before the dialog is shown.
        update(filters)
    }

    private fun addCloseTab(tabLayout: TabLayout, viewPager: ViewPager) {
        val closeTab = tabLayout.newTab().apply {
            setIcon(R.drawable.ic_ebook_close)
            contentDescription = context.getString(R.string.close_content_description)
        }

        tabLayout.addTab(closeTab)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                // the last tab closes the dialog
                if (tab.position == tabLayout.tabCount - 1) {
                    tabLayout.getTabAt(lastSelectedTab)?.select()
                    dismiss()
                } else {
                    lastSelectedTab = tab.position
                }
            }

            override fun onTabUnselected(tab: Tab) {
            }

            override fun onTabReselected(tab: Tab) {
            }
        })
    }

    private fun createNewProgressBar(): ProgressBar {
        // A new bar is made on every call because a view can have only one parent, and showLoading
        // needs one for each container.
        val progressBar = ProgressBar(originalContext)

        val size = progressBar.context.resources.getDimensionPixelSize(R.dimen.filter_sort_progress_bar_size)

        val layoutParams = LinearLayout.LayoutParams(size, size).apply {
            gravity = Gravity.CENTER
            // The top margin equals the bar's size. If the dimension resolves to 40px, the bar is
            // 40x40 and sits 40px below the top of its container.
            topMargin = size
        }

        progressBar.layoutParams = layoutParams

        return progressBar
    }

    private fun setTabLayoutAppearance(tabLayout: TabLayout) {
        val primaryTextColor = ContextCompat.getColor(context, R.color.primary_text)

        // skip the close tab
        for (i in 0..tabLayout.tabCount - 2) {
            tabLayout.getTabAt(i)?.let { tab ->
                val tabView = TextView(originalContext)
                tabView.text = tab.text
                tabView.setTextAppearance(R.style.LabelMedium)
                tabView.gravity = Gravity.CENTER
                tabView.setTextColor(primaryTextColor)

                tab.customView = tabView
            }
        }
    }

    /**
     * Clears both containers, so every existing control is dropped until the next update()
     * rebuilds them.
     */
    private fun showLoading() {
        filterViewContainer.removeAllViews()
        filterViewContainer.addView(createNewProgressBar())

        sortViewContainer.removeAllViews()
        sortViewContainer.addView(createNewProgressBar())
    }

    fun update(filters: Map<FilterType, Filter>) {
        // The lambda ignores its own argument and always reports the map given to this update
        // call, after putting both containers into the loading state.
        val reload: (Map<FilterType, Filter>) -> Unit = {
            showLoading()
            callback(filters)
        }

        // Controls are added in a fixed order: six multi-select groups, then three switches. Any
        // key missing from the map is skipped.
        filterViewContainer.removeAllViews()
        filters[FilterType.LICENSE]?.let {
            addMultiSelectFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.KIND]?.let {
            addMultiSelectFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.RATING]?.let {
            addMultiSelectFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.RELEASE_DATE]?.let {
            addMultiSelectFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.DISPLAY_DATE]?.let {
            addMultiSelectFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.LANGUAGE]?.let {
            addMultiSelectFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.CHILDREN]?.let {
            addSwitchFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.ABRIDGED]?.let {
            addSwitchFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }
        filters[FilterType.PARENTAL_ADVISORY]?.let {
            addSwitchFilter(originalContext, filterViewContainer, it) { reload(filters) }
        }

        // The sort radio group is filled from the SORT entry and given reload as its change
        // handler.
        originalContext.populateRadioGroup(sortViewContainer, filters, FilterType.SORT, reload)
    }

    /**
     * Page 0 is the filter container and page 1 the sort container, titled in the order of tabs.
     */
    private inner class ContainerPagerAdapter : PagerAdapter() {
        /**
         * A getter that builds a new list on each access, but always over the same two container
         * views. Pages are therefore never inflated, only attached and detached.
         */
        private val pages: List<View> get() = listOf(filterViewContainer, sortViewContainer)

        override fun getCount(): Int = tabs.size

        override fun getPageTitle(position: Int): CharSequence = originalContext.getString(tabs[position])

        /**
         * The page view itself serves as the key object, which is why isViewFromObject compares by
         * identity and destroyItem casts it back to View.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position].also { container.addView(it) }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
    }
}
