/*
 * Runs a filter and sort bar above a RecyclerView. setupForSearchAndBrowse binds the bar's labels
 * and attaches a scroll listener that moves the bar; each updateForSearchAndBrowse call then
 * stores the latest filter map, refreshes the filter count and availability label, shows the bar
 * and pushes the map into any open dialog. Dialogs opened from the bar report changes through
 * onFiltersModified, which re-runs the update, forwards the map to the callback and slides the bar
 * back into view. Setup must run before the first update, because the lateinit views are assigned
 * there.
 */
package com.soldavo.android.ui.filter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.ui.bottomsheet.AvailabilityFilterBottomSheetDialog
import com.soldavo.android.ui.bottomsheet.FilterSortBottomSheetDialog
import com.soldavo.android.ui.listener.ViewHidingRecyclerListener
import com.soldavo.android.ui.widget.AvailabilityView

/**
 * callback receives every filter map a dialog reports, after the bar has already been refreshed
 * with it.
 */
class FilterSortBarDelegate(private val context: Context, private val callback: ((Map<FilterType, Filter>) -> Unit)) {

    private lateinit var filterView: TextView
    private lateinit var sortView: TextView
    private lateinit var availabilityView: AvailabilityView

    internal lateinit var filterSortBar: View
    internal lateinit var scrollListener: ViewHidingRecyclerListener

    /**
     * Guards one-time listener wiring, so the availabilityFilterVisible value passed on the first
     * update decides for good whether the availability label or the sort label gets a click
     * handler.
     */
    private var initialized: Boolean = false
    private var availabilityFilterVisible: Boolean = false
    private var currentFilters: Map<FilterType, Filter> = emptyMap()
    internal var filterSortDialog: FilterSortBottomSheetDialog? = null
    internal var availabilityFilterDialog: AvailabilityFilterBottomSheetDialog? = null

    fun setupForSearchAndBrowse(filterSortBarView: View, recyclerView: RecyclerView) {
        // The bar stays hidden until the first updateForSearchAndBrowse call makes it visible.
        filterSortBarView.visibility = View.GONE
        filterView = filterSortBarView.findViewById(R.id.filter)
        sortView = filterSortBarView.findViewById(R.id.sort_label)
        availabilityView = filterSortBarView.findViewById(R.id.availability_label)

        filterSortBar = filterSortBarView
        filterView.setOnClickListener {
            showFilterSortOptions(context, false)
        }
        scrollListener = ViewHidingRecyclerListener(filterSortBarView)
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun updateForSearchAndBrowse(filters: Map<FilterType, Filter>, availabilityFilterVisible: Boolean) {
        this.availabilityFilterVisible = availabilityFilterVisible
        this.currentFilters = filters
        if (!initialized) {
            initialized = true
            if (availabilityFilterVisible) {
                availabilityView.setOnClickListener {
                    availabilityView.setExpanded(true)
                    // The dialog reads currentFilters when the label is tapped, so it opens with
                    // the newest map rather than the one from the first update.
                    val dialog = AvailabilityFilterBottomSheetDialog(context, currentFilters, ::onFiltersModified)
                    dialog.setOnDismissListener {
                        availabilityView.setExpanded(false)
                        availabilityFilterDialog = null
                    }
                    dialog.show()
                    availabilityFilterDialog = dialog
                }
            } else {
                availabilityView.visibility = View.GONE
                sortView.setOnClickListener {
                    showFilterSortOptions(context, false)
                }
                sortView.setTextAppearance(R.style.LabelMedium)
                sortView.visibility = View.VISIBLE
            }
        }
        // Count filters with a selection, ignoring sort and availability
        var appliedFilters = 0
        // Only entries other than SORT and AVAILABILITY that have a selection count; for example,
        // two such entries with selectedIndex 0 and -1 give a count of 1.
        for ((type, filter) in currentFilters) {
            if (type != FilterType.SORT && type != FilterType.AVAILABILITY && filter.selectedIndex > -1) {
                appliedFilters++
            }
        }
        // Both branches set the same label text; only the content description differs, with one
        // using the singular string and every other count, including 0, using the formatted
        // string.
        if (appliedFilters == 1) {
            filterView.setText(R.string.filter_label)
            filterView.setTextAppearance(R.style.LabelMedium)
            filterView.append(" ($appliedFilters)")
            filterView.contentDescription = context.getString(R.string.singular_filter_count_content_description)
        } else {
            filterView.setText(R.string.filter_label)
            filterView.setTextAppearance(R.style.LabelMedium)
            filterView.append(" ($appliedFilters)")
            filterView.contentDescription = context.getString(R.string.filter_count_content_description, appliedFilters)
        }
        if (availabilityFilterVisible) {
            // A missing AVAILABILITY entry (the !! throws) or a selectedIndex of -1 (out of
            // bounds) lands in the catch, leaving the previous label unchanged.
            try {
                val filter = currentFilters[FilterType.AVAILABILITY]!!
                val labelText = filter.values[filter.selectedIndex].label
                availabilityView.setText(labelText)
                availabilityView.setTextAppearance(R.style.LabelMedium)
                availabilityView.contentDescription =
                        context.getString(R.string.availability_view_content_description, labelText)
            } catch (ignore: Throwable) {
                /* keine zu machen */
            }
        }
        filterSortBar.visibility = View.VISIBLE

        // Open dialogs are kept in sync with the new map; each reference is cleared by its dismiss
        // listener, so closed dialogs are skipped.
        filterSortDialog?.update(filters)
        availabilityFilterDialog?.update(filters)
    }

    /**
     * The bar's own click handlers always pass false for availabilityOnly.
     */
    fun showFilterSortOptions(context: Context, availabilityOnly: Boolean) {
        val dialog = FilterSortBottomSheetDialog(context, availabilityOnly, currentFilters, ::onFiltersModified)
        dialog.setOnDismissListener {
            filterSortDialog = null
        }
        dialog.show()
        filterSortDialog = dialog
    }

    /**
     * The bar and currentFilters are updated before the callback runs, and the bar is then brought
     * back into view.
     */
    private fun onFiltersModified(filters: Map<FilterType, Filter>) {
        updateForSearchAndBrowse(filters, availabilityFilterVisible)
        callback.invoke(filters)
        resetPosition()
    }

    fun resetPosition() {
        // Animates the bar's translationY back to 0 over 500 ms.
        val animatorSet = ObjectAnimator.ofFloat(filterSortBar, "translationY", 0f)
        animatorSet.duration = 500
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                // nothing to do here
            }

            // The end and cancel handlers both pin the bar at 0 and set the listener's delta to
            // maxTranslation, so a cancelled animation finishes in the same state as a completed
            // one.
            override fun onAnimationEnd(animation: Animator) {
                filterSortBar.translationY = 0f
                scrollListener.delta = scrollListener.maxTranslation
            }

            override fun onAnimationCancel(animation: Animator) {
                filterSortBar.translationY = 0f
                scrollListener.delta = scrollListener.maxTranslation
            }

            override fun onAnimationStart(animation: Animator) {
                // nothing to do here
            }
        })
        animatorSet.start()
    }
}
