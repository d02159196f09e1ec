/*
 * Shows a non-cancelable, expanded bottom sheet whose title, message and button label come from
 * string resource ids in uiState. The host must set uiState before the view is created, because it
 * is read only in onCreateView. If it is null, the layout is shown as inflated and the button has
 * no listener. The button only calls actionListener and never dismisses the sheet, so closing it
 * is left to the host.
 */
package com.soldavo.android.feature.termsofuse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldavo.android.R
import com.soldavo.android.util.setAccessibilityHeadingRole

class TermsBottomSheetDialog : BottomSheetDialogFragment() {

    var uiState: TermsDialogUiState? = null

    var actionListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back press and outside touches do not close the sheet.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.terms_dialog_bottom_sheet, container, false).also { root ->
            uiState?.let { state ->
                val title = root.findViewById<TextView>(R.id.terms_dialog_title)
                // All three ids are resolved with getString, so each field of the state must be a
                // string resource id.
                val titleText = getString(state.title)
                title.setAccessibilityHeadingRole()
                title.text = titleText
                root.findViewById<TextView>(R.id.terms_dialog_message).text =
                    getString(state.message)
                root.findViewById<Button>(R.id.terms_dialog_primary_button).apply {
                    text = getString(state.buttonLabel)
                    setOnClickListener {
                        actionListener?.invoke()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Safe cast: if the dialog is not a BottomSheetDialog, the behaviour settings are skipped
        // instead of throwing.
        val bottomSheetDialog = dialog as? BottomSheetDialog
        bottomSheetDialog?.behavior?.apply {
            isHideable = false
            isDraggable = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun getTheme(): Int {
        return R.style.HooplaBottomSheetDialogTheme
    }
}
