/*
 * Builds and shows the app's alert dialogs: confirmations before a title action, please-wait
 * dialogs while that action runs, failure dialogs with follow-up choices, and a few custom-view
 * dialogs. Every builder ends in safeShow, so each entry point returns the shown AlertDialog or
 * null when showing failed. Callers get control back through Kotlin lambdas invoked from button
 * listeners, and must keep the returned dialog to dismiss it later. Many dialogs are made
 * non-cancelable, so the back key and outside touches cannot close them and only a button or the
 * caller's dismiss can.
 */
package com.soldavo.android.util.gson

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.SimpleRatingBar

object AlertDialogs {
    
    
/**
 * The two provisional dialogs differ only in the header and description strings they pass on;
 * message is passed as the library website argument, where its only effect is whether the
 * get-library-card button is shown and wired.
 */
@JvmStatic
fun displayProvisionalTitleRequestDisallowedDialog(
    context: Context,
    message: String?,
    onInstantTitlesClick: () -> Unit,
    onGetLibraryCardClick: () -> Unit
): AlertDialog? {
    return createProvisionEstErrorActionDialog(
        context,
        R.string.provisional_requests_disallowed_header,
        R.string.title_requests_denied_for_provisional_message,
        message,
        onInstantTitlesClick,
        onGetLibraryCardClick
    )
}

@JvmStatic
fun displayProvisionalFlexActionDisallowedDialog(
    context: Context,
    message: String?,
    onInstantTitlesClick: () -> Unit,
    onGetLibraryCardClick: () -> Unit
): AlertDialog? {
    return createProvisionEstErrorActionDialog(
        context,
        R.string.provisional_flex_borrows_disallowed_header,
        R.string.flex_action_denied_for_provisional_message,
        message,
        onInstantTitlesClick,
        onGetLibraryCardClick
    )
}

/**
 * Single point where each dialog is shown: any Throwable from show() is swallowed and turned into
 * null, so callers must null-check the result and a failed show leaves nothing to dismiss.
 */
@JvmStatic
fun safeShow(builder: AlertDialog.Builder): AlertDialog? {
    return try {
        builder.show()
    } catch (e: Throwable) {
        null
    }
}

/**
 * Non-cancelable with no buttons, so the caller has to dismiss the returned dialog itself;
 * themeResId 0, the default, lets the builder resolve its theme from the context.
 */
@JvmStatic
fun displayLoadingPleaseWaitDialog(context: Context, title: String?, themeResId: Int = 0): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context, themeResId)
            .setTitle(title)
            .setMessage(R.string.loading_please_wait_msg)
            .setCancelable(false)
    )
}

@JvmStatic
fun displayConnectingDialog(context: Context, title: String?): AlertDialog? {
    // A null or blank title becomes an empty title, so "  " and null both show an empty title
    // while the message still reads as connecting.
    val safeTitle: String =
            if (title == null || title.isBlank()) "" else title
    
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(safeTitle)
            .setMessage(R.string.connecting_title)
            .setCancelable(false)
    )
}

/**
 * Dismisses before running positiveCallback, so the callback sees the dialog already closing;
 * non-cancelable, so the OK button is the only way out besides the caller dismissing it.
 */
@JvmStatic
fun displayTitleExpiredDialog(context: Context, positiveCallback: () -> Unit, themeResId: Int = 0): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context, themeResId)
            .setMessage(R.string.title_expired_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok_button_label) { dialog, _ ->
                dialog.dismiss()
                positiveCallback()
            }
    )
}

/**
 * Non-cancelable three-button dialog: positive and neutral dismiss first and then run their
 * callback, while the negative button only dismisses, so cancelling runs neither callback.
 */
@JvmStatic
fun displayHoldFailedDialog(
    context: Context,
    errorMessage: String,
    onGoToHolds: () -> Unit,
    onAddToFavorites: () -> Unit
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.hold_failed_header)
            .setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.go_to_holds_tab_button_label) { dialog, _ ->
                dialog.dismiss()
                onGoToHolds()
            }
            .setNeutralButton(R.string.add_to_favorite_button_label) { dialog, _ ->
                dialog.dismiss()
                onAddToFavorites()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss()
            }
    )
}

/**
 * Same layout as the hold-failed dialog, with the positive button leading to the home tab instead
 * of holds.
 */
@JvmStatic
fun displayBorrowFailedMaxHoldsDialog(
    context: Context,
    errorMessage: String,
    onGoToHome: () -> Unit,
    onAddToFavorites: () -> Unit
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.borrow_failed_max_holds_header)
            .setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.go_to_home_tab_button_label) { dialog, _ ->
                dialog.dismiss()
                onGoToHome()
            }
            .setNeutralButton(R.string.add_to_favorite_button_label) { dialog, _ ->
                dialog.dismiss()
                onAddToFavorites()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss()
            }
    )
}

/**
 * The OK button has a null listener; AlertDialog buttons dismiss the dialog after a click by
 * default, so OK simply closes it.
 */
@JvmStatic
fun displayBorrowFailedNoEstLicensesDialog(context: Context, errorMessage: String): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.borrow_failed_title)
            .setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
    )
}

/**
 * onPlaceHold may be null, in which case the place-hold button only dismisses the dialog.
 */
@JvmStatic
fun displayBorrowFailedHoldRequiredDialog(
    context: Context,
    errorMessage: String,
    onPlaceHold: (() -> Unit)?
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.borrow_failed_title)
            .setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.place_hold_button_label) { dialog, _ ->
                dialog.dismiss()
                onPlaceHold?.invoke()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss()
            }
    )
}

/**
 * Same shape as the hold-required dialog; with a null onRequest the request button only dismisses.
 */
@JvmStatic
fun displayBorrowFailedRequestRequiredDialog(
    context: Context,
    errorMessage: String,
    onRequest: (() -> Unit)?
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.borrow_failed_title)
            .setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.request_title_label) { dialog, _ ->
                dialog.dismiss()
                onRequest?.invoke()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss()
            }
    )
}

/**
 * For TELEVISION titles the content's own title is shown, otherwise the title's title; any null
 * along the way gives "". Example: title null gives kindName null, which is not TELEVISION, so
 * title?.title is null and the result is "".
 */
@JvmStatic
fun buildLoadingDialogTitle(title: Title?, content: Content?): String {
    return if (KindName.TELEVISION == title?.kindName) {
        content?.title ?: ""
    } else {
        title?.title ?: ""
    }
}

/**
 * Each of these shortcuts passes only its own title string to displayPleaseWaitDialog, so they all
 * share its please-wait message and non-cancelable behaviour.
 */
@JvmStatic
fun displayHoldTitleDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.placing_hold_message)

@JvmStatic
fun displayBorrowTitleDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.borrowing_title_message)

@JvmStatic
fun displayReturnTitleDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.returning_title_message)

@JvmStatic
fun displayRemoveTitleRequestDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.removing_request_message)

@JvmStatic
fun displayRemoveTitleRequestFromHistoryDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.removing_request_from_history_message)

@JvmStatic
fun displayRequestTitleDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.placing_request_message)

@JvmStatic
fun displayDeclineTitleHoldDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.declining_hold_message)

@JvmStatic
fun displaySnoozeTitleHoldDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.snoozing_hold_message)

@JvmStatic
fun displayCancelSuspendedTitleHoldDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.cancelling_suspended_hold_message)

@JvmStatic
fun displaySuspendTitleHoldDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.suspending_hold_message)

@JvmStatic
fun displayRemoveTitleHoldDialog(context: Context) =
    displayPleaseWaitDialog(context, R.string.removing_hold_message)

/**
 * Non-cancelable with no buttons: the caller owns the returned dialog and must dismiss it when the
 * action finishes; a null return means nothing was shown.
 */
@JvmStatic
fun displayPleaseWaitDialog(context: Context, @StringRes titleId: Int): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(titleId)
            .setMessage(R.string.please_wait_message)
            .setCancelable(false)
    )
}

/**
 * selectedItemIndex is the checked row, and -1 checks none; tapping a row calls onClickListener
 * with its index but does not close the dialog, so the listener must dismiss it when a choice
 * should close it.
 */
@JvmStatic
fun displayListDialog(context: Context, @StringRes title: Int, selectedItemIndex: Int,
                      @ArrayRes items: Int, onClickListener: DialogInterface.OnClickListener): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(items, selectedItemIndex, onClickListener)
    )
}

/**
 * Non-cancelable, so the OK button, which closes the dialog by default and then runs
 * onActionPerformed, is the only way the user can leave it.
 */
@JvmStatic
fun displayStoragePermissionsDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.download_permission_title)
            .setMessage(R.string.download_permission_message)
            .setPositiveButton(R.string.ok_button_label)
            { _, _ ->
                onActionPerformed()
            }
            .setCancelable(false)
    )
}

/**
 * The confirm dialogs keep the builder's default of being cancelable: back, an outside touch or
 * the negative button close them without calling onActionPerformed, which runs only from the
 * positive button.
 */
@JvmStatic
fun displayConfirmRemoveTitleRequestFromHistoryDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.remove_request_from_history_message)
            .setMessage(R.string.remove_request_from_history_prompt_message)
            .setPositiveButton(R.string.ok_button_label)
            { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmHoldTitleDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.place_hold_button_label)
            .setMessage(R.string.place_hold_prompt_message)
            .setPositiveButton(R.string.place_hold_button_label)
            { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmRequestTitleDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.request_title_label)
            .setMessage(R.string.request_title_prompt_message)
            .setPositiveButton(R.string.request_title_label)
            { _, _ -> onActionPerformed() }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

/**
 * The message is lendingMessage, a space, then the prompt string; for example "Loan period 21
 * days." becomes "Loan period 21 days. " followed by the prompt.
 */
@JvmStatic
fun displayConfirmBorrowTitleDialog(context: Context, lendingMessage: String, onActionPerformed: () -> Unit): AlertDialog? {
    val res = context.resources
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.borrow_title_button_label)
            .setMessage("$lendingMessage " + res.getString(R.string.borrow_title_prompt_message))
            .setPositiveButton(R.string.borrow_title_button_label)
            { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

/**
 * msgSuspendDays is passed as the format argument of the prompt string, so 7 fills its placeholder
 * with 7.
 */
@JvmStatic
fun displayConfirmSuspendTitleHoldDialog(context: Context, msgSuspendDays: Int, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.suspend_hold_button_label)
            .setMessage(
                    context.getString(R.string.suspend_hold_prompt_message, msgSuspendDays))
            .setPositiveButton(R.string.suspend_hold_button_label)
            { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmDeclineTitleHoldDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.decline_hold_button_label)
            .setMessage(R.string.decline_hold_prompt_message)
            .setPositiveButton(R.string.decline_hold_button_label)
            {_, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmSnoozeTitleHoldDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.snooze_hold_button_label)
            .setMessage(R.string.snooze_hold_prompt_message)
            .setPositiveButton(R.string.snooze_hold_button_label)
            { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmCancelTitleHoldDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.remove_hold_button_label)
            .setMessage(R.string.remove_hold_prompt_message)
            .setPositiveButton(R.string.remove_hold_button_label)
            { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmCancelTitleHoldSuspensionDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.cancel_suspended_hold_button_label)
            .setMessage(R.string.cancel_suspend_hold_prompt_message)
            .setPositiveButton(R.string.cancel_suspended_hold_button_label) { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmCancelTitleRequestDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.remove_request_message)
            .setMessage(R.string.remove_request_prompt_message)
            .setPositiveButton(R.string.remove_request_message) { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

/**
 * No title here, unlike the return dialogs; the renew prompt string carries the whole message.
 */
@JvmStatic
fun displayConfirmRenewPpuDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setMessage(R.string.renew_prompt_ppu)
            .setPositiveButton(R.string.renew_button_label) { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmReturnPpuDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.return_title_button_label)
            .setMessage(R.string.return_prompt)
            .setPositiveButton(R.string.return_now_label) { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmReturnEstDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.return_title_button_label)
            .setMessage(R.string.return_title_prompt_message)
            .setPositiveButton(R.string.return_now_label) { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

@JvmStatic
fun displayConfirmRenewEstDialog(context: Context, onActionPerformed: () -> Unit): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setMessage(R.string.renew_prompt_est)
            .setPositiveButton(R.string.renew_button_label) { _, _ ->
                onActionPerformed()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss() }
    )
}

/**
 * Non-cancelable: OK dismisses and runs extraCallback when one is given, while the more button
 * dismisses and always runs infoCallback.
 */
@JvmStatic
fun displayPlaybackBackgroundRestrictionDialog(
    context: Context,
    infoCallback: () -> Unit,
    extraCallback: (() -> Unit)? = null
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.background_restriction_label)
            .setMessage(R.string.background_restriction_playback_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok_button_label) { dialog, _ ->
                dialog.dismiss()
                extraCallback?.invoke()
            }
            .setNegativeButton(R.string.more_label) { dialog, _ ->
                dialog.dismiss()
                infoCallback()
            }
    )
}

/**
 * Same as the playback version with the download message; onPositive is optional and skipped when
 * null.
 */
@JvmStatic
fun displayDownloadBackgroundRestrictionDialog(
    context: Context,
    infoCallback: () -> Unit,
    onPositive: (() -> Unit)? = null
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.background_restriction_label)
            .setMessage(R.string.background_restriction_download_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok_button_label) { dialog, _ ->
                dialog.dismiss()
                onPositive?.invoke()
            }
            .setNegativeButton(R.string.more_label) { dialog, _ ->
                dialog.dismiss()
                infoCallback()
            }
    )
}

/**
 * Non-cancelable: the positive button dismisses and then runs onGoToRequests, and cancel only
 * dismisses.
 */
@JvmStatic
fun displayTitleRequestFailedMaxTitleRequestsDialog(
    context: Context,
    errorMessage: String,
    onGoToRequests: () -> Unit
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.title_request_failed_header)
            .setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.go_to_requests_tab_button_label) { dialog, _ ->
                dialog.dismiss()
                onGoToRequests()
            }
            .setNegativeButton(R.string.cancel_button_label) { dialog, _ ->
                dialog.dismiss()
            }
    )
}

/**
 * Cancelable, so back or an outside touch closes it without calling either onPositive or
 * onNegative; each button closes the dialog by default and then runs its own callback.
 */
@JvmStatic
fun displayDownloadOverWifiErrorDialog(
    context: Context,
    onPositive: () -> Unit,
    onNegative: () -> Unit
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.wifi_only_downloads_title)
            .setMessage(R.string.wifi_only_downloads_message)
            .setPositiveButton(R.string.wifi_only_downloads_btn) { _, _ ->
                onPositive()
            }
            .setNegativeButton(R.string.wifi_only_downloads_cancel_btn) { _, _ ->
                onNegative()
            }
    )
}

/**
 * Reuses the download dialog's title string and differs only in its message and button labels.
 */
@JvmStatic
fun displayReadOverWifiErrorDialog(
    context: Context,
    onPositive: () -> Unit,
    onNegative: () -> Unit
): AlertDialog? {
    return safeShow(
        AlertDialog.Builder(context)
            .setTitle(R.string.wifi_only_downloads_title)
            .setMessage(R.string.wifi_only_reading_message)
            .setPositiveButton(R.string.wifi_only_reading_btn) { _, _ ->
                onPositive()
            }
            .setNegativeButton(R.string.wifi_only_reading_cancel_btn) { _, _ ->
                onNegative()
            }
    )
}

@JvmStatic
fun displayTitleRatingDialog(context: Context, rating: Float, onRated: (Float) -> Unit): AlertDialog? {
    val dialogBuilder = AlertDialog.Builder(context)
    dialogBuilder.setView(R.layout.rating_summary)
    // Views are looked up on the shown dialog, since its content view is only installed once it is
    // shown; if safeShow returned null every lookup below is skipped and null is returned.
    val dialog = safeShow(dialogBuilder)
    val ratingBar = dialog?.findViewById<SimpleRatingBar>(R.id.patron_rating_bar)
    val userRatedLabel = dialog?.findViewById<BoldTextView>(R.id.your_rating_label)
    // fromUser is ignored, so every rating change the bar reports is forwarded to onRated.
    ratingBar?.ratingListener = object : SimpleRatingBar.OnRatingBarChangeListener {
        override fun onRatingChanged(ratingBar: SimpleRatingBar, rating: Float, fromUser: Boolean) = onRated(rating)
    }
    // A rating of 0 or less counts as not yet rated: the label asks the user to rate and the bar
    // keeps its layout value; any positive rating is shown on the bar under the your-rating label.
    if (rating <= 0.0f) {
        userRatedLabel?.setText(R.string.rate_title_label)
    } else {
        userRatedLabel?.setText(R.string.your_rating_label)
        ratingBar?.rating = rating
    }
    return dialog
}

@JvmStatic
fun createProvisionEstErrorActionDialog(
    context: Context,
    @StringRes errorHeadingTextId: Int,
    @StringRes errorDescriptionId: Int,
    libraryWebsiteUrl: String?,
    onInstantTitlesClick: () -> Unit,
    onGetLibraryCardClick: () -> Unit
): AlertDialog? {
    // The layout is inflated with no parent, so its root layout params are not resolved against a
    // container before the dialog takes it.
    val contentView = LayoutInflater.from(context)
        .inflate(R.layout.provisional_est_restriction, null, false)

    // The instant-borrow icon is tinted white and placed at the start side of the instant-titles
    // label; a missing drawable leaves the label without an icon.
    val instantTitlesImage = ContextCompat.getDrawable(context, R.drawable.ic_instant_borrow)
    instantTitlesImage?.setTint(Color.WHITE)

    val errorHeadingTextView = contentView.findViewById<TextView>(R.id.error_heading)
    errorHeadingTextView.setText(errorHeadingTextId)
    val errorDescriptionTextView = contentView.findViewById<TextView>(R.id.error_description)
    errorDescriptionTextView.setText(errorDescriptionId)
    val instantTitlesButtonIconView = contentView.findViewById<TextView>(R.id.instant_titles_label)
    instantTitlesButtonIconView.setCompoundDrawablesRelativeWithIntrinsicBounds(instantTitlesImage,
            null, null, null)

    // Wired before showing, and it does not dismiss the dialog, so onInstantTitlesClick decides
    // whether the dialog stays open.
    contentView.findViewById<View>(R.id.view_instant_titles_button).setOnClickListener { onInstantTitlesClick() }

    // Shown through safeShow with only a custom view, so the dialog has no builder buttons and
    // remains cancelable by back or an outside touch.
    val alertDialog = safeShow(AlertDialog.Builder(context).setView(contentView))
    val getLibCardButton = contentView.findViewById<View>(R.id.get_library_card)
    // Set after showing because the listener needs the returned dialog; when showing failed
    // alertDialog is null and the tap does nothing.
    contentView.findViewById<View>(R.id.ok_button).setOnClickListener {
        alertDialog?.dismiss()
    }
    // The get-library-card button stays only for a non-null, non-blank libraryWebsiteUrl and then
    // calls onGetLibraryCardClick without dismissing; for null or blank it is hidden with GONE, so
    // it takes no space in the layout.
    if (libraryWebsiteUrl != null && !libraryWebsiteUrl.isBlank()) {
        getLibCardButton.setOnClickListener { onGetLibraryCardClick() }
    } else {
        getLibCardButton.visibility = View.GONE
    }
    return alertDialog
}
}
