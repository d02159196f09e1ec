/*
 * Sends a click to the dialog's accept callback or its decline callback, chosen by the kind value.
 * Afterwards it dismisses the dialog only when the matching dismiss flag is set.
 */
package o.com.soldavo.android.feature.termsofuse

import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog

// kind 0 handles the accept button, any other value the decline button
class TermsOfUseButtonClickListener(private val dialog: TermsOfUseBottomSheetDialog, private val kind: Int) :
    android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (kind) {
            0 -> {
                // A null callback is skipped, but the dismiss check below still runs.
                dialog.onAcceptClicked?.invoke()
                if (dialog.dismissOnAcceptClick) {
                    dialog.dismiss()
                }
            }

            else -> {
                dialog.onDeclineClicked?.invoke()
                if (dialog.dismissOnDeclineClick) {
                    dialog.dismiss()
                }
            }
        }
    }
}
