/*
 * A tab of sort radio buttons. inflate builds them through UIBuilder with the current selection
 * and an optional relevance choice. A checked-change listener turns the checked button id into a
 * Sort and passes it to onNewSortValue. updateSelectedSort records a new value and refreshes the
 * existing view. The tab never changes its own selectedSortValue when the user picks an option, so
 * a later inflate shows the constructor's value or the last value passed to updateSelectedSort.
 */
package com.soldavo.android.ui.tab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import com.soldavo.android.R
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.Tab
import com.soldavo.android.util.UIBuilder

class SortTab(
    private var selectedSortValue: Sort,
    private val showRelevanceSortOption: Boolean,
    private val onNewSortValue: (Sort) -> Unit
) : Tab {

    /**
     * The UIBuilder is made from the FrameworkServiceFactory context because this tab takes no
     * Context argument.
     */
    private val uiBuilder = UIBuilder(FrameworkServiceFactory.getInstance().context)
    private var view: ViewGroup? = null

    override fun onHidden() {}
    override fun onVisible() {}
    override fun onActivityPaused() {}
    override fun onActivityResumed() {}
    override fun onDestroyed() {}

    override fun getTabTitle(): String =
        FrameworkServiceFactory.getInstance().context.getString(R.string.sort_label)

    override fun getTabContentDescription(): String =
        FrameworkServiceFactory.getInstance().context.getString(R.string.sort_content_description)

    override fun inflate(inflater: LayoutInflater, container: ViewGroup, attachToRoot: Boolean): View? {
            this.view = uiBuilder.addSortTabContent(
                    container,
                    false,
                    showRelevanceSortOption,
                    selectedSortValue,
                    RadioGroup.OnCheckedChangeListener { _, i -> onCheckedChanged(i) }
            )
            return this.view
    }

    fun updateSelectedSort(updatedSort: Sort) {
        this.selectedSortValue = updatedSort
        // This calls UIBuilder's static update, not the instance method. Before inflate it
        // receives a null view.
        UIBuilder.updateSortTabContent(view, updatedSort)
    }

    /**
     * Scans Sort.values() in declaration order and reports the first value whose viewId matches.
     * If no value matches, for example the -1 that RadioGroup sends when the check is cleared, it
     * reports Sort.NONE.
     */
    private fun onCheckedChanged(selectedSortId: Int): Unit {
        for (sortValue in Sort.values()) {
            if (sortValue.viewId == selectedSortId) {
                onNewSortValue(sortValue)
                return
            }
        }
        onNewSortValue(Sort.NONE)
    }

}
