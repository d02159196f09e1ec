/*
 * Inflates each option's button from radioButtonLayoutId and tags it with its index, because the
 * generated view id says nothing about position; onCheckedChanged reads that tag back. The title
 * view is optional in the group layout, so a layout without R.id.title shows no title. A
 * selectedIndex outside the options leaves every button unchecked.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldavo.android.R

/**
 * Single-choice sheet: one radio button per option (label, content description), the selected
 * index preselected. Picking an option reports its index and closes the sheet.
 */
class RadioGroupBottomSheetDialog(
    context: Context,
    title: String,
    options: List<Pair<String, String>>,
    selectedIndex: Int,
    groupLayoutId: Int = R.layout.availability_single_select_group_view,
    radioButtonLayoutId: Int = R.layout.audiobook_app_compat_radio_button,
    private val onSelected: (Int) -> Unit
) : BottomSheetDialog(context) {

    init {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(groupLayoutId, null, false)
        contentView.findViewById<TextView?>(R.id.title)?.text = title
        val radioGroup = contentView.findViewById<RadioGroup>(R.id.radio_group)
        options.forEachIndexed { index, (label, contentDescription) ->
            val button = inflater.inflate(radioButtonLayoutId, radioGroup, false) as RadioButton
            // generateViewId gives each button its own id, which RadioGroup needs to track the
            // checked button.
            button.id = View.generateViewId()
            button.tag = index
            button.text = label
            button.contentDescription = contentDescription
            radioGroup.addView(button)
            if (index == selectedIndex) {
                radioGroup.check(button.id)
                // Registered only for the preselected button, with the content view and that
                // button's id.
                contentView.viewTreeObserver.addOnGlobalLayoutListener(`RadioGroupBottomSheetDialog$InnerGlobalLayoutListener`(contentView, button.id))
            }
        }
        // Attached after the preselection, so only the user's choice is reported.
        radioGroup.setOnCheckedChangeListener { group, checkedId -> onCheckedChanged(group, checkedId) }
        setContentView(contentView)
    }

    private fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
        // A missing view or a tag that is not an Int ends here, with no report and no dismiss.
        val index = radioGroup?.findViewById<View>(checkedId)?.tag as? Int ?: return
        onSelected(index)
        // The sheet closes right after the index is reported, so each opening yields at most one
        // pick.
        dismiss()
    }
}
