/*
 * Builds filter controls from Filter objects inside a given layout: an expandable header over a
 * chip group, a switch, or a radio group. Every control stores the user's choice in the Filter's
 * selectedIndex, an index into its values with -1 for none, then calls the supplied callback.
 * Initial states are set before listeners are attached, so building the views reports no change.
 */
package com.soldavo.android.ui.util

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.switchmaterial.SwitchMaterial
import com.soldavo.android.R
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.OpenSansTypeface

object FilterSortViewUtil {
    @JvmStatic
    fun addMultiSelectFilter(context: Context, linearLayout: LinearLayout, filterItem: Filter, onSelectFilter: () -> Unit) {
        val header = SemiboldTextView(context)
        val listPadding = context.resources.getDimensionPixelSize(R.dimen.filter_item_padding)
        // The arrow matches the stored expanded state: less when open, more when collapsed.
        val iconId = if (filterItem.expanded) R.drawable.ic_expand_less_secondary_text_24dp else R.drawable.ic_expand_more_secondary_text_24dp

        header.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        header.setPadding(0, listPadding, 0, listPadding)
        header.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.5f)
        header.text = filterItem.label
        header.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
        header.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconId, 0)

        linearLayout.addView(header)

        // add the ChipGroup for this type of filter
        val chipGroup = ChipGroup(context, null)
        // At most one chip may be checked and none is allowed, so the user can clear the filter
        // back to -1.
        chipGroup.isSingleSelection = true
        chipGroup.isSelectionRequired = false
        chipGroup.visibility = if (filterItem.expanded) View.VISIBLE else View.GONE
        chipGroup.setChipSpacing(context.resources.getDimensionPixelSize(R.dimen.filter_item_spacing))

        // Writes the toggled state back into filterItem.expanded so a rebuild opens or closes the
        // section the same way.
        header.setOnClickListener {
            val secondaryIcon: Int

            if (chipGroup.visibility == View.VISIBLE) {
                secondaryIcon = R.drawable.ic_expand_more_secondary_text_24dp
                chipGroup.visibility = View.GONE
                filterItem.expanded = false
            } else {
                secondaryIcon = R.drawable.ic_expand_less_secondary_text_24dp
                chipGroup.visibility = View.VISIBLE
                filterItem.expanded = true
            }

            header.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, secondaryIcon, 0)
        }

        // Ids count from 0 in values order, so a chip's id is its value's index and compares
        // directly with selectedIndex.
        var chipId = 0
        val wrapper = ContextThemeWrapper(context, R.style.AppTheme_BottomSheet)

        for (filterValueItem in filterItem.values) {
            val chip = Chip(wrapper, null)
            chip.id = chipId++
            chip.text = filterValueItem.label
            chip.isCheckable = filterValueItem.enabled
            chip.isEnabled = filterValueItem.enabled
            chip.isCheckedIconVisible = false
            // Only the chip matching selectedIndex shows a close icon, and only when its value is
            // enabled.
            chip.isCloseIconVisible = filterItem.selectedIndex == chip.id && filterValueItem.enabled
            chip.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.5f)
            chip.setTextColor(ContextCompat.getColorStateList(context, R.color.search_chip_text_color))
            if (filterItem.selectedIndex == chip.id) chip.isChecked = true

            // Unchecking clears the selection only if this chip still holds it. With selectedIndex
            // 2 and a tap on chip 4, the group also unchecks chip 2; in either event order the
            // result is 4, since 4 != 2 leaves it alone, or 2 is cleared and then set to 4.
            chip.setOnCheckedChangeListener { _, isChecked ->
                filterItem.selectedIndex = if (isChecked) chip.id else if (filterItem.selectedIndex == chip.id) -1 else filterItem.selectedIndex
                onSelectFilter()
            }

            // The close icon clears the selection to -1 directly rather than through the checked
            // listener.
            chip.setOnCloseIconClickListener {
                filterItem.selectedIndex = -1
                onSelectFilter()
            }

            chipGroup.addView(chip)
        }

        linearLayout.addView(chipGroup)
    }

    @JvmStatic
    fun addSwitchFilter(context: Context, linearLayout: LinearLayout, filterItem: Filter, onSelectFilter: () -> Unit) {
        val listPadding = context.resources.getDimensionPixelSize(R.dimen.filter_item_padding)
        val switch = SwitchMaterial(context)

        switch.text = filterItem.label
        switch.typeface = OpenSansTypeface.getInstance(context).semibold
        switch.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.5f)
        switch.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
        switch.setPadding(0, listPadding, 0, listPadding)
        // Any selectedIndex above -1 shows as on; toggling stores 0 or -1, so on always means the
        // first value.
        switch.isChecked = filterItem.selectedIndex > -1
        switch.setOnCheckedChangeListener { _, isChecked ->
            filterItem.selectedIndex = if (isChecked) 0 else -1
            onSelectFilter()
        }

        linearLayout.addView(switch)
    }

    @JvmStatic
    fun populateRadioGroup(context: Context, radioGroup: RadioGroup, filters: Map<FilterType, Filter>, type: FilterType, onRadioButtonClick: (Map<FilterType, Filter>) -> Unit) {
        try {
            // A missing type makes this throw before anything is removed, and the catch below
            // swallows it, leaving the group's existing buttons as they were.
            val filter = filters[type]!!
            val deviceConfiguration = Framework.deviceConfiguration
            val radioPadding = deviceConfiguration.getValueAsDP(15)
            val compoundDrawablesPadding = deviceConfiguration.getValueAsDP(20)
            val primaryTextColor = ContextCompat.getColor(context, R.color.primary_text)
            val semibold = OpenSansTypeface.getInstance(context).semibold
            val layoutParams = ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            layoutParams.bottomMargin = radioPadding
            // Clearing the views and the old listener first allows rebuilding; otherwise adding a
            // pre-checked button could report its id to a previous call's callback.
            radioGroup.removeAllViews()
            radioGroup.setOnCheckedChangeListener(null)

            for (i in 0 until filter.values.size) {
                val radioButton = RadioButton(context)
                // Ids 0 to size-1 match value indices, so the listener below stores the checked id
                // straight into selectedIndex.
                radioButton.id = i
                radioButton.layoutParams = layoutParams
                radioButton.compoundDrawablePadding = compoundDrawablesPadding
                radioButton.text = filter.values[i].label
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.5f)
                radioButton.setTextColor(primaryTextColor)
                radioButton.typeface = semibold
                if (i == filter.selectedIndex) radioButton.isChecked = true
                radioButton.isEnabled = filter.values[i].enabled
                radioGroup.addView(radioButton)
            }

            // The callback receives the whole filters map, not only this filter.
            radioGroup.setOnCheckedChangeListener { _, radioButtonId ->
                filter.selectedIndex = radioButtonId
                onRadioButtonClick(filters)
            }
        } catch (ex: Throwable) {
            // ignore
        }
    }
}
