/*
 * Handles clicks for three unrelated screens, picking a branch by the id given at construction and
 * casting target to that branch's type. Id 0 dismisses a LibraryPickerView's snackbar, id 1 asks
 * an AudiobookPlayerActivity's controller for the previous chapter, and any other id opens a
 * borrow dialog for a TelevisionTitleDetailsUiDelegate. Each id must be paired with the matching
 * target type, or the cast throws ClassCastException when the view is clicked.
 */
package com.soldavo.android.ui.registration

import android.view.View

import androidx.media.`R$layout`

import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.`TelevisionTitleDetailsUiDelegate$handleBorrowTitle$1`
import com.soldavo.android.ui.activity.delegate.`TelevisionTitleDetailsUiDelegate$handleBorrowTitle$2`
import com.soldavo.android.ui.activity.delegate.`TelevisionTitleDetailsUiDelegate$handleBorrowTitle$3`

class LibraryPickerViewActionListener(private val target: Any,
                                      private val id: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (id) {
            0 -> {
                val pickerView = target as LibraryPickerView
                // snackBar is null until a selection has failed, so in that state the click does
                // nothing.
                pickerView.snackBar?.dismiss()
            }
            1 -> {
                val activity = target as AudiobookPlayerActivity
                activity.controller.previousChapter()
            }
            else -> {
                val delegate = target as TelevisionTitleDetailsUiDelegate
                // When isProvisionalPatronEstAction is true, the dialog built from the library
                // card URL and two handleBorrowTitle callbacks is shown; otherwise the
                // confirmation built from the title's lending message and one callback is shown.
                // Either dialog ends up in delegate.alertDialog.
                delegate.alertDialog = if (delegate.controller.isProvisionalPatronEstAction) {
                    `R$layout`.displayProvisionalFlexActionDisallowedDialog(
                        delegate.activity,
                        delegate.libraryCardUrl,
                        `TelevisionTitleDetailsUiDelegate$handleBorrowTitle$1`(delegate),
                        `TelevisionTitleDetailsUiDelegate$handleBorrowTitle$2`(delegate)
                    )
                } else `R$layout`.displayConfirmBorrowTitleDialog(
                    delegate.activity,
                    delegate.title.lendingMessage,
                    `TelevisionTitleDetailsUiDelegate$handleBorrowTitle$3`(delegate)
                )
            }
        }
    }
}
