/*
 * Lets one listener class serve dialogs owned by unrelated classes; the caller must pair each
 * target with its matching classId.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.DialogInterface
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.bottomsheet.BundledTitleListItemBottomSheetDialog

// Routes a dialog dismissal to one of several owners, chosen by classId.
class DelegatingOnDismissListener(val classId: Int, val target: Any?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Any classId other than 0 or 1 goes to the bottom sheet dialog; a null target, or one
        // whose type differs from what its classId expects, makes the cast throw.
        when (classId) {
            0 -> (target as FixedLayoutEbookPresenter).onDismiss(dialog)
            1 -> (target as TelevisionTitleDetailsUiDelegate).onDismiss(dialog)
            else -> (target as BundledTitleListItemBottomSheetDialog).onDismiss(dialog)
        }
    }
}
