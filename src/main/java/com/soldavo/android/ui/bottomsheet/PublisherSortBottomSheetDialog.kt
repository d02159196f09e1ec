/*
 * Builds one RadioButton per sort and uses the sort's view id as the button id, so that a checked
 * id can be mapped back to its sort. The checked-change listener is set after the preselection
 * loop, so only a later pick reaches onSortUpdated. The sheet stays open while the caller applies
 * the sort, and the caller ends the loading state with updateViews.
 */
package com.soldavo.android.ui.bottomsheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldavo.android.R
import com.soldavo.android.bean.PublisherSort

/**
 * Single-choice sheet of publisher sorts with the current sort preselected. Picking one shows a
 * progress bar in place of the list until updateViews is called.
 */
class PublisherSortBottomSheetDialog(
    activity: Activity,
    sorts: Array<PublisherSort>,
    selectedSort: PublisherSort,
    private val onSortUpdated: (PublisherSort) -> Unit
) : BottomSheetDialog(activity) {

    private val progressBar: View
    private val scrollView: View

    init {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.favorites_sort_single_select_group_view, null, false)
        progressBar = contentView.findViewById(R.id.progress_bar)
        scrollView = contentView.findViewById(R.id.scroll_view)
        val radioGroup = contentView.findViewById<RadioGroup>(R.id.radio_group)
        for (sort in sorts) {
            val button = RadioButton(activity)
            button.id = sort.getViewId()
            button.text = activity.getString(sort.getStringId())
            radioGroup.addView(button)
            if (sort == selectedSort) radioGroup.check(sort.getViewId())
        }
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            scrollView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // checkedId always belongs to a button built from sorts, so first finds a match; it
            // would throw if none did.
            onSortUpdated(sorts.first { it.getViewId() == checkedId })
        }
        setContentView(contentView)
    }

    fun updateViews() {
        progressBar.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
    }
}
