/*
 * Builds a bottom sheet that lists the sort choices as radio buttons, one per entry of
 * selectionArray, with selectedSort checked at the start. Picking a choice hides the list behind a
 * progress bar and passes the matching FavoritesSort to callback. The list only comes back when
 * the caller calls updateViews. Dismissing the sheet runs dismissListener. The sheet has a fixed
 * height taken from a dimension resource, and dragging it does not hide it.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldavo.android.R

import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.util.OpenSansTypeface

class FavoritesSortBottomSheetDialog(
    context: Context,
    selectionArray: Array<FavoritesSort>,
    selectedSort: FavoritesSort,
    dismissListener: () -> Unit = { },
    private val callback: (FavoritesSort) -> Unit
) : BottomSheetDialog(context) {

    // Shown in place of scrollView from the moment a choice is made until updateViews runs.
    private val progressBar: View
    private val scrollView: View

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.favorites_sort_single_select_group_view, null, false)

        progressBar = contentView.findViewById(R.id.progress_bar)
        scrollView = contentView.findViewById(R.id.scroll_view)
        val radioGroup = contentView.findViewById<RadioGroup>(R.id.radio_group)

        // The density is kept fractional until each size is computed, so on a 1.5 density screen
        // the padding below comes out as 30px.
        val density = context.resources.displayMetrics.density

        val paddingInPx = (20 * density).toInt()

        val primaryTextColor = ContextCompat.getColor(context, R.color.primary_text)

        val typeface = OpenSansTypeface.getInstance(context).semibold

        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = (15 * density).toInt()

        // Buttons are added in array order. Each button's id is the value's viewId, so viewIds
        // must be unique for the lookup in the change listener to find the right value.
        for (value in selectionArray) {
            val filterLabel = context.getString(value.stringId)
            // NONE gets its own spoken description. Every other value is described by inserting
            // its label into a shared format string.
            val contentDescription = if (FavoritesSort.NONE == value) {
                context.getString(R.string.default_sort_content_description)
            } else {
                context.getString(R.string.sort_filter_value_content_description, filterLabel)
            }

            val newRadioButton = RadioButton(context)
            newRadioButton.id = value.viewId
            newRadioButton.typeface = typeface
            newRadioButton.compoundDrawablePadding = paddingInPx
            newRadioButton.contentDescription = contentDescription
            newRadioButton.text = filterLabel
            newRadioButton.setTextAppearance(R.style.LabelMedium)
            radioGroup.addView(newRadioButton)
            // Checking happens before the change listener is attached, so marking the initial
            // selection does not trigger callback or the loading state.
            if (selectedSort == value) {
                radioGroup.check(value.viewId)
            }
        }

        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            scrollView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // Maps the checked button id back to its FavoritesSort by matching viewId against the
            // same array that produced the buttons.
            callback(selectionArray.first { it.viewId == checkedId })
        }

        setOnDismissListener {
            dismissListener()
        }

        // The layout is inflated without a parent, so it gets explicit params here: full width,
        // and a height from filter_sorting_dialog_height.
        contentView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelOffset(R.dimen.filter_sorting_dialog_height)
        )

        setContentView(contentView)

        try {
            // This must run after setContentView. Only then is contentView attached, and its
            // parent is the bottom sheet container that BottomSheetBehavior.from expects.
            val bottomSheet = contentView.parent as View
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            behaviour.isHideable = false
        } catch (ignored: Throwable) {
            // the sheet stays hideable if its behavior can't be obtained
        }
    }

    // Undoes the loading state set by the change listener. The radio buttons are not rebuilt, so
    // the checked choice stays as the user left it.
    fun updateViews() {
        progressBar.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
    }
}
