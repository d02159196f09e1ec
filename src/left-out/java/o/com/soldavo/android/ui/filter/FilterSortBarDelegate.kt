/*
 * Drives a filter-and-sort bar placed over a scrolling list. It finds the bar's filter, sort and
 * availability labels, hides the bar on scroll through a ViewHidingRecyclerListener, and opens
 * bottom-sheet dialogs when a label is tapped. setupForSearchAndBrowse must run first, because it
 * fills the lateinit views that every other method reads. Each updateForSearchAndBrowse stores the
 * latest filter map, wires click handlers on its first call only, refreshes the filter count and
 * availability label, shows the bar and pushes the map into any open dialog. The callback is
 * handed unchanged to every dialog created.
 */
package o.com.soldavo.android.ui.filter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.bottomsheet.AvailabilityFilterBottomSheetDialog
import com.soldavo.android.ui.bottomsheet.FilterSortBottomSheetDialog
import com.soldavo.android.ui.widget.AvailabilityView
import o.com.soldavo.android.bean.graphql.v2.Filter
import o.com.soldavo.android.bean.graphql.v2.FilterType
import o.com.soldavo.android.ui.listener.ViewHidingRecyclerListener

class FilterSortBarDelegate(
    private val context: Context,
    private val callback: (Map<FilterType, Filter>) -> Unit
) {
    /**
     * Ensures the click handlers and the sort-or-availability layout are chosen only once, from
     * the flag passed on the first update; later changes to that flag do not rewire them.
     */
    private var initialized = false
    private var availabilityFilterVisible: Boolean = false
    /**
     * Read when a dialog opens, not when the listener is built, so each dialog starts from the
     * most recent map.
     */
    private var currentFilters = mapOf<FilterType, Filter>()
    private lateinit var availabilityView: AvailabilityView
    private lateinit var filterSortBar: View
    private lateinit var filterView: TextView
    private lateinit var sortView: TextView
    /**
     * Non-null only while the dialog is showing, so updates reach only an open dialog.
     */
    private var filterSortDialog: FilterSortBottomSheetDialog? = null
    private var availabilityFilterDialog: AvailabilityFilterBottomSheetDialog? = null
    private var scrollListener: ViewHidingRecyclerListener? = null

    fun setupForSearchAndBrowse(recyclerView: RecyclerView, filterSortBar: View) {
        // The bar stays hidden until the first updateForSearchAndBrowse makes it visible.
        filterSortBar.visibility = View.GONE
        filterView = filterSortBar.findViewById(R.id.filter)
        sortView = filterSortBar.findViewById(R.id.sort_label)
        availabilityView = filterSortBar.findViewById(R.id.availability_label)
        this.filterSortBar = filterSortBar
        filterView.setOnClickListener {
            showFilterSortOptions(context, false)
        }
        scrollListener = ViewHidingRecyclerListener(filterSortBar).also {
            recyclerView.addOnScrollListener(it)
        }
    }

    fun resetPosition() {
        // Moves the bar back to its resting offset over 500 ms, and asks the scroll listener to
        // recalculate only after the animation has ended.
        ObjectAnimator.ofFloat(filterSortBar, "translationY", 0f).apply {
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    scrollListener?.recalculate()
                }
            })
            start()
        }
    }

    fun updateForSearchAndBrowse(filters: Map<FilterType, Filter>, availabilityFilterVisible: Boolean) {
        this.availabilityFilterVisible = availabilityFilterVisible
        this.currentFilters = filters
        if (!initialized) {
            initialized = true
            // When availability is shown, the sort label gets no handler or styling in this
            // method.
            if (availabilityFilterVisible) {
                availabilityView.setOnClickListener {
                    val context = context
                    // The label stays expanded until the dismiss listener collapses it and clears
                    // the dialog reference.
                    availabilityView.setExpanded(true)
                    availabilityFilterDialog = AvailabilityFilterBottomSheetDialog(context, currentFilters, callback).also {
                        it.setOnDismissListener {
                            availabilityView.setExpanded(false)
                            availabilityFilterDialog = null
                        }
                        it.show()
                    }
                }
            } else {
                availabilityView.visibility = View.GONE
                sortView.setOnClickListener {
                    showFilterSortOptions(context, true)
                }
                sortView.setTextAppearance(R.style.LabelMedium)
                sortView.visibility = View.VISIBLE
            }
        }

        // Counts only real filter choices: SORT, AVAILABILITY and any entry with a negative
        // selectedIndex add 0. For example, {SORT:0, AVAILABILITY:1, FORMAT:2, GENRE:-1} gives 1.
        val filterCount =
            if (currentFilters.isEmpty()) {
                0
            } else {
                currentFilters.map { entry ->
                    if ((entry.key == FilterType.SORT) ||
                        (entry.key == FilterType.AVAILABILITY) ||
                        (entry.value.selectedIndex <= -1)) {
                        0
                    } else {
                        1
                    }
                }.sum()
            }
        // The text is reset before appending, so repeated updates show one count rather than a
        // growing chain of " (n)" suffixes.
        filterView.setText(R.string.filter_label)
        filterView.setTextAppearance(R.style.LabelMedium)
        filterView.append(" ($filterCount)")
        val actualFilterCount = filterCount
        filterView.contentDescription =
            if (actualFilterCount == 1) {
                context.getString(R.string.singular_filter_count_content_description)
            } else {
                context.getString(
                    R.string.filter_count_content_description,
                    actualFilterCount
                )
            }

        if (availabilityFilterVisible) {
            try {
                // Both a missing AVAILABILITY entry and a selectedIndex outside values throw here,
                // and either one lands in the catch below.
                val availabilityFilter = currentFilters[FilterType.AVAILABILITY]!!
                val selectedAvailabilityFilterText = availabilityFilter.values.get(availabilityFilter.selectedIndex).label
                availabilityView.text = selectedAvailabilityFilterText
                availabilityView.setTextAppearance(R.style.LabelMedium)
                availabilityView.contentDescription = context.getString(
                    R.string.availability_view_content_description,
                    selectedAvailabilityFilterText
                )
            } catch (ignored: Throwable) {
                // a missing or invalid availability selection leaves the label unchanged
            }
        }

        filterSortBar.visibility = View.VISIBLE

        // Keeps any open dialog in step with filters that changed while it was showing.
        filterSortDialog?.update(filters)
        availabilityFilterDialog?.update(filters)
    }

    private fun showFilterSortOptions(context: Context, isSorting: Boolean) {
        val callback = callback
        filterSortDialog = FilterSortBottomSheetDialog(context, isSorting, currentFilters, callback).also {
            it.setOnDismissListener {
                // Clears the reference so later updates no longer target a closed dialog.
                filterSortDialog = null
            }
            it.show()
        }
    }
}
