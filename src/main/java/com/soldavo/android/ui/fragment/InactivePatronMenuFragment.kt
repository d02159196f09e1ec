/*
 * Builds the sheet's content in code as a vertical stack of three text rows. Tapping a row
 * dismisses the sheet and then passes the held patron to the matching listener method. The caller
 * sets patron and itemSelectionListener before a tap; if either is null, the tap only dismisses
 * the sheet.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldavo.android.R
import com.soldavo.android.bean.ApiPatron

/**
 * Menu sheet for an inactive patron (library card): make it the active one, rename it or delete it.
 */
class InactivePatronMenuFragment : BottomSheetDialogFragment() {

    interface ItemSelectionListener {
        fun onMakePatronActive(patron: ApiPatron)
        fun onEditPatronLabel(patron: ApiPatron)
        fun onDeletePatron(patron: ApiPatron)
    }

    var patron: ApiPatron? = null
    var itemSelectionListener: ItemSelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16 dp to pixels, so at density 2.0 the padding is 32 px.
            val padding = (16 * resources.displayMetrics.density).toInt()
            // Pairs each label resource with its listener call, and this order is the
            // top-to-bottom order of the rows.
            val items: List<Pair<Int, (ApiPatron) -> Unit>> = listOf(
                R.string.make_active to { p -> itemSelectionListener?.onMakePatronActive(p) },
                R.string.update_name to { p -> itemSelectionListener?.onEditPatronLabel(p) },
                R.string.delete_label to { p -> itemSelectionListener?.onDeletePatron(p) }
            )
            for ((label, action) in items) {
                addView(TextView(context).apply {
                    setText(label)
                    setPadding(padding, padding, padding, padding)
                    setOnClickListener {
                        // Dismisses first without raising an error when state is already saved,
                        // then runs the action.
                        dismissAllowingStateLoss()
                        // A null patron skips the action.
                        patron?.let(action)
                    }
                })
            }
        }
}
