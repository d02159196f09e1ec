/*
 * Builds its single row in code, with no layout file, and reports a tap through
 * itemSelectionListener.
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
 * Menu sheet for the active patron (library card): it can only be renamed.
 */
class ActivePatronMenuFragment : BottomSheetDialogFragment() {

    interface ItemSelectionListener {
        fun onEditPatronLabel(patron: ApiPatron)
    }

    /**
     * Both fields are plain properties set by whoever shows the sheet, not fragment arguments;
     * while either one is null, a tap reports nothing.
     */
    var patron: ApiPatron? = null
    var itemSelectionListener: ItemSelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // 16dp in pixels: at density 2.0 this gives 32 px on each side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            addView(TextView(context).apply {
                setText(R.string.update_name)
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    // The sheet is dismissed before the listener runs, and state loss is allowed
                    // so that the dismiss does not fail after state has been saved.
                    dismissAllowingStateLoss()
                    patron?.let { itemSelectionListener?.onEditPatronLabel(it) }
                }
            })
        }
}
