/*
 * A tab that shows filter controls built from aggregation groups and calls onFiltersUpdated when
 * the user changes them. inflate asks UIBuilder to build the content and keeps the returned view.
 * updateFilters later swaps in new aggregations and refreshes that same view. The lifecycle
 * callbacks do nothing.
 */
package com.soldavo.android.ui.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.soldavo.android.R
import com.soldavo.android.bean.graphql.AggregationLabel
import com.soldavo.android.bean.graphql.FilterGroup
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.Tab
import com.soldavo.android.util.UIBuilder

class FilterTab(
    context: Context,
    private var aggregations: Map<AggregationLabel, FilterGroup>,
    private val onFiltersUpdated: () -> Unit
) : Tab {

    private val uiBuilder = UIBuilder(context)
    /**
     * Stays null until inflate runs, and updateFilters reuses it.
     */
    private var view: ViewGroup? = null

    override fun onHidden() {}
    override fun onVisible() {}
    override fun onActivityPaused() {}
    override fun onActivityResumed() {}
    override fun onDestroyed() {}

    /**
     * The title and description strings come from the FrameworkServiceFactory context, not the
     * context passed to the constructor.
     */
    override fun getTabTitle(): String =
        FrameworkServiceFactory.getInstance().context.getString(R.string.filter_label)

    override fun getTabContentDescription(): String =
        FrameworkServiceFactory.getInstance().context.getString(R.string.filter_content_description)

    /**
     * The inflater and attachToRoot arguments are ignored, and false is always passed, so the
     * container does not get the view added here.
     */
    override fun inflate(inflater: LayoutInflater, container: ViewGroup, attachToRoot: Boolean): View? {
        this.view = uiBuilder.addFilterTabContent(container, false,
            aggregations, onFiltersUpdated)
        return this.view
    }

    fun updateFilters(updatedAggregations: Map<AggregationLabel, FilterGroup>) {
        // The new map is stored so that a later inflate builds content from the latest filters,
        // not the ones given to the constructor.
        this.aggregations = updatedAggregations
        // If this runs before inflate, view is still null and is passed to UIBuilder that way.
        uiBuilder.updateFilterTabContent(view, updatedAggregations, onFiltersUpdated)
    }

}
