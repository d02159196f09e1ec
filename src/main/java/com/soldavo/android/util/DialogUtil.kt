/*
 * Builds and shows the app's modal dialogs: confirmation prompts, error notices with follow-up
 * actions, blocking please-wait notices, single-choice lists, custom-layout info panels and a
 * credits bottom sheet. Most functions chain an AlertDialog.Builder and end in safeShow, which
 * shows the dialog and returns it, or returns null if showing threw, so every caller of those
 * functions must accept a null result. Button listeners dismiss the dialog first and then run the
 * caller's callback, while cancel buttons only dismiss. Please-wait and several error dialogs are
 * non-cancelable, so the caller keeps the returned dialog and closes it when the work ends.
 * Custom-layout dialogs look up their views and attach listeners that capture the shown dialog, so
 * those listeners can close it.
 */
package com.soldavo.android.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.ui.util.tintDrawableCompat
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.SimpleRatingBar

/**
 * Shows a single-choice list from the shuffle_modes array with the item at index checked selected;
 * an index of -1 selects nothing. The listener gets the tapped index, and tapping a single-choice
 * item does not close an AlertDialog, so the listener must dismiss it if the list should close.
 */
fun displayShuffleModeListDialog(context: Context, checked: Int, listener: DialogInterface.OnClickListener) =
        displayListDialog(context, R.string.action_shuffle, checked, R.array.shuffle_modes, listener)

/**
 * Same single-choice list as the shuffle dialog, built from the repeat_modes array under the
 * repeat title; checked is an index into that array.
 */
fun displayRepeatModeListDialog(context: Context, checked: Int, listener: DialogInterface.OnClickListener) =
        displayListDialog(context, R.string.action_repeat, checked, R.array.repeat_modes, listener)

/**
 * Offers two ways out of a blocked download: the positive button leads to settings and the
 * negative one downloads anyway. There is no setCancelable(false), so back or an outside tap
 * closes it and neither callback runs; callers must treat that as a third outcome.
 */
fun displayDownloadOverWifiErrorDialog(context: Context, onPositiveCallback: () -> Unit, onNegativeCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.error_download_over_wifi_title)
                .setMessage(R.string.error_download_over_wifi_message)
                .setPositiveButton(R.string.action_change_settings, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Dismiss comes before the callback so the dialog is already closed if the
                    // callback opens a screen or another dialog, or throws.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_download, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Negative path mirrors the positive one: close first, then hand control to
                    // onNegativeCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onNegativeCallback()
                    }
                })
                .safeShow()

/**
 * Same two-button shape as the download dialog and the same title string, with read-specific
 * message and button labels; it is also cancelable, so a back press runs neither callback.
 */
fun displayReadOverWifiErrorDialog(context: Context, onPositiveCallback: () -> Unit, onNegativeCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.error_download_over_wifi_title)
                .setMessage(R.string.error_read_over_wifi_message)
                .setPositiveButton(R.string.action_read_change_settings, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Closes before running onPositiveCallback, as in the other button listeners
                    // here.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_read_online, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Negative button runs onNegativeCallback after the dialog is gone.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onNegativeCallback()
                    }
                })
                .safeShow()

/**
 * Non-cancelable with one button, so back and outside taps do nothing and OK is the user's only
 * way to close it; onPositiveCallback therefore runs whenever the user leaves the dialog.
 */
fun displayStoragePermissionsDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.dialog_storage_permission_title)
                .setMessage(R.string.dialog_storage_permission_message)
                .setPositiveButton(R.string.ok, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // OK is the single exit: dismiss, then let the caller go on to the permission
                    // request or whatever it needs.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setCancelable(false)
                .safeShow()

/**
 * Shows a rating bar preset to rating and reports each user change through callback; the dialog
 * stays open after a change and is cancelable, so closing it is left to the user or to the caller
 * through the returned dialog.
 */
fun displayTitleRatingDialog(context: Context, rating: Float, callback: (Float) -> Unit): AlertDialog? {
    // The layout is passed as a resource id, so its views are inflated when the dialog is shown;
    // the lookups below must come after safeShow.
    val dialog = AlertDialog.Builder(context)
            .setView(R.layout.rating_summary)
            .safeShow()

    // If safeShow returned null, both lookups give null and every later step is skipped through
    // the safe calls, leaving the function to return null.
    val rbRating: SimpleRatingBar? = dialog?.findViewById(R.id.rb_rating)
    val tvRate: BoldTextView? = dialog?.findViewById(R.id.tv_rate)

    // The listener is attached before the preset rating is applied, so the fromUser check is what
    // keeps that preset from reaching callback, provided the bar reports it as not from the user.
    rbRating?.ratingListener = object : SimpleRatingBar.OnRatingBarChangeListener {
        override fun onRatingChanged(ratingBar: SimpleRatingBar, ratingValue: Float, fromUser: Boolean) {
            // Only changes flagged as coming from the user are passed on; each one calls callback,
            // so dragging can produce several calls.
            if (fromUser) callback(ratingValue)
        }

    }

    // Zero or a negative rating counts as not yet rated: the prompt text is shown and the bar
    // keeps its layout default. For example 0.0 shows the tap-to-rate prompt, while 3.5 shows the
    // your-rating label and sets the bar to 3.5.
    if (rating <= 0.0f) {
        tvRate?.setText(R.string.review_tap_to_rate)
    } else {
        tvRate?.setText(R.string.review_your_rating)
        // Applied only for a positive rating; for zero the bar is not touched.
        rbRating?.rating = rating
    }

    // Null when showing failed; otherwise the caller can dismiss the dialog once the rating is
    // saved.
    return dialog
}

/**
 * Blocking notice while a title is returned; like every displayPleaseWaitDialog wrapper it cannot
 * be cancelled by the user, so the caller must dismiss the returned dialog.
 */
fun displayReturnTitleDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_return_title)

/**
 * Blocking notice while a borrow runs; the caller closes it through the returned dialog.
 */
fun displayBorrowTitleDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_borrow_title)

/**
 * themeResId 0 makes the builder take the alert dialog theme from the context. The title is passed
 * through as given, so a null title sets no title text and only the loading message shows.
 * Non-cancelable, so the caller must dismiss it.
 */
fun displayLoadingPleaseWaitDialog(context: Context, title: String?, themeResId: Int = 0) =
        AlertDialog.Builder(context, themeResId)
                .setTitle(title)
                .setMessage(R.string.message_loading_please_wait)
                .setCancelable(false)
                .safeShow()

/**
 * Blocking notice during an update, closed only by the caller.
 */
fun displayUpdatingPleaseWaitDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_update_title)

/**
 * Picks the text for a loading title: for a title whose kindName is TELEVISION the content's title
 * is used, otherwise the title's own. It never returns null: a null title gives "" because its
 * kindName is null and so not TELEVISION, and a TELEVISION title with null content also gives "".
 */
fun buildLoadingDialogTitle(title: Title?, content: Content?) =
        if (KindName.TELEVISION == title?.kindName) (content?.title ?: "") else (title?.title ?: "")

/**
 * A null, empty or whitespace-only title becomes "", so a title of "   " shows no visible title
 * text and only the connecting message remains. Non-cancelable, so the caller must close it.
 */
fun displayConnectingDialog(context: Context, title: String?): AlertDialog? =
        AlertDialog.Builder(context)
                .setTitle(if (title.isNullOrBlank()) "" else title)
                .setMessage(R.string.message_connecting)
                .setCancelable(false)
                .safeShow()

/**
 * Message only, no title, one OK button and no cancel, so the user can leave only through OK and
 * positiveCallback always runs when the user closes it. themeResId 0 takes the theme from the
 * context.
 */
fun displayTitleExpiredDialog(context: Context, positiveCallback: () -> Unit, themeResId: Int = 0) =
        AlertDialog.Builder(context, themeResId)
                .setMessage(R.string.title_has_expired)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close first, then let the caller react to the expired title.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        positiveCallback()
                    }
                })
                .safeShow()

/**
 * Non-cancelable, so the user must choose OK or the info button. positiveCallback may be null, in
 * which case OK just closes the dialog; infoCallback is always required.
 */
fun displayPlaybackBackgroundRestrictionDialog(context: Context, infoCallback: () -> Unit, positiveCallback: (() -> Unit)? = null) =
        AlertDialog.Builder(context)
                .setTitle(R.string.playback_background_restriction_title)
                .setMessage(R.string.playback_background_restriction_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // The safe call lets a null positiveCallback mean plain dismissal.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        positiveCallback?.invoke()
                    }
                })
                .setNegativeButton(R.string.playback_background_restriction_info_button, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Info button closes the dialog before running infoCallback, so the caller can
                    // open the info screen without this dialog on top.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        infoCallback()
                    }
                })
                .safeShow()

/**
 * Same behaviour as the playback variant, including the shared title and info button strings; only
 * the message differs.
 */
fun displayDownloadBackgroundRestrictionDialog(context: Context, infoCallback: () -> Unit, positiveCallback: (() -> Unit)? = null) =
        AlertDialog.Builder(context)
                .setTitle(R.string.playback_background_restriction_title)
                .setMessage(R.string.download_background_restriction_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // A null positiveCallback makes OK a plain close.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        positiveCallback?.invoke()
                    }
                })
                .setNegativeButton(R.string.playback_background_restriction_info_button, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Closes, then runs infoCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        infoCallback()
                    }
                })
                .safeShow()

/**
 * Three exits and no cancel: positive runs navigateHomeCallback, neutral runs
 * favoriteTitleCallback and negative only closes. errorMessage is shown as given, so the caller
 * decides the wording.
 */
fun displayBorrowFailedMaxHoldsDialog(context: Context, errorMessage: String, navigateHomeCallback: () -> Unit, favoriteTitleCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.error_borrow_failed_user_max_holds)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.action_navigate_home, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close first, then navigate.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        navigateHomeCallback()
                    }
                })
                .setNeutralButton(R.string.action_favorite_title, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Neutral button: close, then run favoriteTitleCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        favoriteTitleCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Cancel runs no callback, so the caller is not told that the user backed out.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Non-cancelable, so the user must choose between placing a hold and cancel; only the positive
 * button reaches the caller.
 */
fun displayBorrowFailedHoldRequiredDialog(context: Context, errorMessage: String, placeHoldCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.error_borrow_failed_hold_required)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.title_place_hold, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then run placeHoldCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        placeHoldCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Cancel only closes the dialog.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Same shape as the hold-required dialog and the same title string, with a place-request button
 * that runs placeRequestCallback.
 */
fun displayBorrowFailedRequestRequiredDialog(context: Context, errorMessage: String, placeRequestCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.error_borrow_failed_hold_required)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.title_place_request, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then start the request through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        placeRequestCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Cancel only closes.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Information only: a null listener on OK means tapping it just lets the dialog close itself, and
 * being non-cancelable OK is the only way out. Title string is the hold-required one.
 */
fun displayBorrowFailedNoEstLicensesDialog(context: Context, errorMessage: String) =
        AlertDialog.Builder(context)
                .setTitle(R.string.error_borrow_failed_hold_required)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .safeShow()

/**
 * Three buttons like the max-holds dialog: the positive button, labelled for holds, runs
 * navigateHomeCallback, the neutral one runs favoriteTitleCallback and cancel only closes.
 * Non-cancelable.
 */
fun displayHoldFailedDialog(context: Context, errorMessage: String, navigateHomeCallback: () -> Unit, favoriteTitleCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.message_hold_failed)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.action_navigate_holds, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then run navigateHomeCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        navigateHomeCallback()
                    }
                })
                .setNeutralButton(R.string.action_favorite_title, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then favorite the title through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        favoriteTitleCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Cancel only closes the dialog.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Request counterpart of the max-holds dialog: the positive button, labelled for requests, runs
 * navigateHomeCallback, neutral favorites and cancel closes. Non-cancelable.
 */
fun displayTitleRequestFailedMaxTitleRequestsDialog(context: Context, errorMessage: String, navigateHomeCallback: () -> Unit, favoriteTitleCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.error_request_failed_user_max_requests)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.action_navigate_requests, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then run navigateHomeCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        navigateHomeCallback()
                    }
                })
                .setNeutralButton(R.string.action_favorite_title, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then run favoriteTitleCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        favoriteTitleCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Cancel only closes.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Blocking notice while a hold is placed; caller must dismiss it.
 */
fun displayHoldTitleDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_hold_title)

/**
 * Blocking notice while a request is placed; caller must dismiss it.
 */
fun displayRequestTitleDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_request_title)

/**
 * Blocking notice while a hold is suspended.
 */
fun displaySuspendTitleHoldDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_suspend_title_hold)

/**
 * Blocking notice while a hold suspension is cancelled.
 */
fun displayCancelSuspendedTitleHoldDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_cancel_suspended_hold)

/**
 * Blocking notice while a hold is snoozed.
 */
fun displaySnoozeTitleHoldDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_snooze_title_hold)

/**
 * Blocking notice while a title is removed from holds.
 */
fun displayRemoveTitleHoldDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_remove_title_from_holds)

/**
 * Blocking notice while a hold is declined.
 */
fun displayDeclineTitleHoldDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_decline_title_hold)

/**
 * Blocking notice while a request is removed.
 */
fun displayRemoveTitleRequestDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_remove_request)

/**
 * Blocking notice while a request is removed from history.
 */
fun displayRemoveTitleRequestFromHistoryDialog(context: Context) = displayPleaseWaitDialog(context, R.string.title_request_history_remove_request)

/**
 * The message joins lendingMessage, one space and the are_you_sure string, with no other
 * formatting; an empty lendingMessage leaves a leading space. The dialog is cancelable, so back or
 * an outside tap closes it without calling onPositiveCallback.
 */
fun displayConfirmBorrowTitleDialog(context: Context, lendingMessage: String, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_borrow_dialog)
                .setMessage(lendingMessage + " " + context.resources.getString(R.string.are_you_sure))
                .setPositiveButton(R.string.title_borrow_dialog, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Confirmation path: close, then borrow through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Cancel only closes; the callback is not run.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirm-before-action pattern shared by the dialogs below: the positive button reuses the title
 * string as its label, cancel only closes, and the dialog is cancelable, so onPositiveCallback
 * runs only on an explicit confirm.
 */
fun displayConfirmHoldTitleDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_place_hold)
                .setMessage(R.string.message_confirm_place_hold)
                .setPositiveButton(R.string.title_place_hold, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then place the hold.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Cancel only closes.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms cancelling a hold; the title string also labels the confirm button.
 */
fun displayConfirmCancelTitleHoldDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_cancel_hold)
                .setMessage(R.string.message_confirm_cancel_hold)
                .setPositiveButton(R.string.title_cancel_hold, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then cancel the hold through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms declining a hold; cancelable, so dismissing without a choice does nothing.
 */
fun displayConfirmDeclineTitleHoldDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_decline_hold)
                .setMessage(R.string.message_confirm_decline_hold)
                .setPositiveButton(R.string.title_decline_hold, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then decline through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * count is formatted into the message string, so the resource must have a placeholder for it; for
 * count 7 that placeholder reads 7. count is only shown and plays no part in the logic.
 */
fun displayConfirmSuspendTitleHoldDialog(context: Context, count: Int, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_suspend_hold)
                .setMessage(context.getString(R.string.message_confirm_suspend_hold, count))
                .setPositiveButton(R.string.title_suspend_hold, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then suspend through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms ending a hold suspension.
 */
fun displayConfirmCancelTitleHoldSuspensionDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_cancel_suspension)
                .setMessage(R.string.message_confirm_cancel_suspension)
                .setPositiveButton(R.string.title_cancel_suspension, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then run onPositiveCallback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms snoozing a hold.
 */
fun displayConfirmSnoozeTitleHoldDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_snooze_hold)
                .setMessage(R.string.message_confirm_snooze_title_hold)
                .setPositiveButton(R.string.title_snooze_hold, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then snooze through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms cancelling a request.
 */
fun displayConfirmCancelTitleRequestDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_cancel_request)
                .setMessage(R.string.message_confirm_cancel_request)
                .setPositiveButton(R.string.title_cancel_request, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then cancel the request through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms removing a request from history; unlike its neighbours the confirm button is labelled
 * OK instead of repeating the title.
 */
fun displayConfirmRemoveTitleRequestFromHistoryDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_remove_request_from_history)
                .setMessage(R.string.message_confirm_remove_request_from_history)
                .setPositiveButton(R.string.ok, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then remove through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms returning a title; the confirm button carries the return label.
 */
fun displayConfirmReturnPpuDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_return_ppu)
                .setMessage(R.string.message_confirm_return_ppu)
                .setPositiveButton(R.string.action_return, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then return through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Same as the other return confirmation, including its title string, with its own message.
 */
fun displayConfirmReturnEstDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_return_ppu)
                .setMessage(R.string.message_confirm_return_est)
                .setPositiveButton(R.string.action_return, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then return through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Message-only confirmation with no title; the confirm button carries the renew label.
 */
fun displayConfirmRenewPpuDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setMessage(R.string.message_confirm_renew_ppu)
                .setPositiveButton(R.string.title_renew_title, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then renew through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Renew confirmation like the one above, with its own message and no title.
 */
fun displayConfirmRenewEstDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setMessage(R.string.message_confirm_renew_est)
                .setPositiveButton(R.string.title_renew_title, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then renew through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * Confirms placing a request.
 */
fun displayConfirmRequestTitleDialog(context: Context, onPositiveCallback: () -> Unit) =
        AlertDialog.Builder(context)
                .setTitle(R.string.title_place_request)
                .setMessage(R.string.message_confirm_place_request)
                .setPositiveButton(R.string.title_place_request, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    // Close, then place the request through the callback.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onPositiveCallback()
                    }
                })
                .setNegativeButton(R.string.action_cancel, @Suppress("NAME_SHADOWING") object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                .safeShow()

/**
 * The layout is inflated here, so its views exist before the dialog is shown and the lookups below
 * work however safeShow ends. The listeners capture the result of safeShow, so a null result
 * leaves the dialog unshown and the returned value null.
 */
fun displayInstantBorrowsInfoDialog(context: Context, count: Int, onMoreCallback: () -> Unit): AlertDialog? {
    // A null root means the layout's own root layout parameters are not applied; the dialog
    // provides the container.
    val contentView = LayoutInflater.from(context).inflate(R.layout.estc_instant_borrows_info, null, false)
    val dialog = AlertDialog.Builder(context)
            .setView(contentView)
            .safeShow()

    // The non-null type makes the layout a precondition: if it has no view with this id the
    // assignment throws.
    val tvDescription: TextView = contentView.findViewById(R.id.description)
    // count is formatted into the remaining-checkouts string, so 3 yields that text with 3 in its
    // placeholder.
    tvDescription.text = context.getString(R.string.instant_checkouts_remaining, count)
    // More info runs onMoreCallback before closing, so the callback still runs while the dialog is
    // on screen.
    contentView.findViewById<View>(R.id.more_info_button).setOnClickListener(@Suppress("NAME_SHADOWING") object : View.OnClickListener {
        override fun onClick(v: View) {
            onMoreCallback()
            dialog?.dismiss()
        }
    })
    // Close only dismisses; the dialog is also cancelable by back, and neither path calls the
    // caller.
    contentView.findViewById<View>(R.id.close_button).setOnClickListener(@Suppress("NAME_SHADOWING") object : View.OnClickListener {
        override fun onClick(v: View) {
            dialog?.dismiss()
        }
    })

    return dialog
}

/**
 * Same structure as the instant-borrows dialog with a different layout and string; every id it
 * looks up must exist in that layout.
 */
fun displayFlexBorrowsInfoDialog(context: Context, count: Int, onMoreCallback: () -> Unit): AlertDialog? {
    val contentView = LayoutInflater.from(context).inflate(R.layout.estc_flex_borrows_info, null, false)
    val dialog = AlertDialog.Builder(context)
            .setView(contentView)
            .safeShow()

    // Throws if the layout has no description view.
    val tvDescription: TextView = contentView.findViewById(R.id.description)
    // count fills the placeholder in the flex-checkouts string.
    tvDescription.text = context.getString(R.string.flex_checkouts_remaining, count)
    // onMoreCallback runs first, then the dialog closes.
    contentView.findViewById<View>(R.id.more_info_button).setOnClickListener(@Suppress("NAME_SHADOWING") object : View.OnClickListener {
        override fun onClick(v: View) {
            onMoreCallback()
            dialog?.dismiss()
        }
    })
    // Close button only dismisses.
    contentView.findViewById<View>(R.id.close_button).setOnClickListener(@Suppress("NAME_SHADOWING") object : View.OnClickListener {
        override fun onClick(v: View) {
            dialog?.dismiss()
        }
    })

    return dialog
}

/**
 * Thin wrapper giving the shared provisional error dialog its flex-checkout header and body; see
 * createProvisionEstErrorActionDialog for how the buttons behave.
 */
fun displayProvisionalFlexActionDisallowedDialog(context: Context,
                                                 signUpLabel: String?,
                                                 viewInstantTitlesCallback: () -> Unit,
                                                 signUpCallback: () -> Unit): AlertDialog? {
    // Header and body are passed as string resource ids, not text.
    return createProvisionEstErrorActionDialog(
            context,
            R.string.error_flex_checkout_not_allowed_header,
            R.string.select_permanent_account_for_eft_checkouts,
            signUpLabel,
            viewInstantTitlesCallback,
            signUpCallback
    )
}

/**
 * Same shared dialog with the request-not-allowed header and body.
 */
fun displayProvisionalTitleRequestDisallowedDialog(context: Context, signUpLabel: String?,
                                                   viewInstantTitlesCallback: () -> Unit,
                                                   signUpCallback: () -> Unit): AlertDialog?  {
    // Callbacks are passed through unchanged.
    return createProvisionEstErrorActionDialog(context,
            R.string.error_request_not_allowed_for_checkout_type_header,
            R.string.error_request_not_allowed_for_checkout_type_body,
            signUpLabel,
            viewInstantTitlesCallback,
            signUpCallback)
}

/**
 * Shows the dialog and returns it. Any Throwable, Errors included, is swallowed, so a failure
 * leaves no dialog and no trace; code that must know the dialog appeared has to check for null.
 */
private fun AlertDialog.Builder.safeShow(): AlertDialog? {
    return try {
        show()
    } catch (t: Throwable) {
        // Any failure while showing yields no dialog instead of a crash.
        null
    }
}

/**
 * Shared body of the shuffle and repeat lists: a titled single-choice list, with no buttons, whose
 * listener receives each tapped index.
 */
private fun displayListDialog(context: Context, @StringRes title: Int, checked: Int, @ArrayRes items: Int, listener: DialogInterface.OnClickListener) =
        AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, listener)
                .safeShow()

/**
 * Body of every please-wait wrapper: title from the given resource, fixed message, no buttons and
 * not cancelable, so only a dismiss on the returned dialog closes it; losing that reference leaves
 * it on screen.
 */
private fun displayPleaseWaitDialog(context: Context, title: Int) =
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(R.string.message_please_wait)
                .setCancelable(false)
                .safeShow()

/**
 * Fills a custom error layout and shows it. The view-instant-titles action is wired before showing
 * because it needs no dialog; close and sign-up are wired after, because close must capture the
 * dialog returned by safeShow. Neither the view-instant-titles nor the sign-up action closes the
 * dialog.
 */
private fun createProvisionEstErrorActionDialog(context: Context,
                                                errorHeaderStringResourceId: Int,
                                                errorBodyStringResourceId: Int,
                                                signUpLabel: String?,
                                                viewInstantTitlesCallback: () -> Unit,
                                                signUpCallback: () -> Unit): AlertDialog? {
    // Inflated before showing so texts and listeners can be set on views that already exist.
    val contentView = LayoutInflater.from(context).inflate(R.layout.provisional_est_error_dialog, null, false)

    // The checkouts icon is tinted white before it is placed at the start of the queue link label.
    val queueIcon = context.resources.getDrawable(R.drawable.ic_action_checkouts)
    tintDrawableCompat(queueIcon, Color.WHITE)

    // Every lookup here is assigned to a non-null type, so a missing id in the layout throws
    // before the dialog is shown.
    val errorHeaderText: TextView = contentView.findViewById(R.id.provisional_est_error_header_text)
    errorHeaderText.setText(errorHeaderStringResourceId)

    val errorBodyText: TextView = contentView.findViewById(R.id.provisional_est_error_body_text)
    errorBodyText.setText(errorBodyStringResourceId)

    val seeMyCheckoutsLabel: TextView = contentView.findViewById(R.id.provisional_instant_titles_queue_link)
    // Relative placement puts the icon on the start side, which is the right-hand side in
    // right-to-left layouts.
    seeMyCheckoutsLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(queueIcon, null, null, null)
    // Runs viewInstantTitlesCallback without dismissing, so the dialog stays up unless the
    // callback closes it some other way.
    contentView.findViewById<View>(R.id.view_instant_titles_action).setOnClickListener(@Suppress("NAME_SHADOWING") object : View.OnClickListener {
        override fun onClick(v: View) {
            viewInstantTitlesCallback()
        }
    })

    // Shown only after header, body and icon are set, so the dialog does not appear half filled.
    val dialog = AlertDialog.Builder(context)
            .setView(contentView)
            .safeShow()

    // Both buttons are looked up without a type check on null; the layout must contain them or the
    // listener calls below throw.
    val dismissButton = contentView.findViewById<View>(R.id.close_button)
    val signUpButton = contentView.findViewById<View>(R.id.sign_up_action)

    // A null dialog makes this a no-op, but then nothing is on screen to tap.
    dismissButton.setOnClickListener(@Suppress("NAME_SHADOWING") object : View.OnClickListener {
        override fun onClick(v: View) {
            dialog?.dismiss()
        }
    })

    // A null, empty or whitespace-only label hides the sign-up button entirely and attaches no
    // listener; for example "  " hides it. A non-blank label is used only for this decision and is
    // not set as the button text here.
    if (signUpLabel.isNullOrBlank()) {
        signUpButton.visibility = View.GONE
    } else {
        // Sign-up runs signUpCallback and leaves the dialog open.
        signUpButton.setOnClickListener(@Suppress("NAME_SHADOWING") object : View.OnClickListener {
            override fun onClick(v: View) {
                signUpCallback()
            }
        })
    }
    // Null if showing failed; otherwise the caller may dismiss it itself.
    return dialog
}

/**
 * Asks before a link opens outside the app; onConfirmed runs only when the user goes on.
 */
fun Context.displayConfirmLeavingAppDialog(onConfirmed: () -> Unit) =
        AlertDialog.Builder(this)
                .setTitle(R.string.leaving_app_title)
                .setMessage(R.string.leaving_app_message)
                .setPositiveButton(R.string.continue_label) { _, _ -> onConfirmed() }
                .setNegativeButton(android.R.string.cancel, null)
                .safeShow()

/**
 * A button listener that only closes its dialog.
 */
fun displayDismissDialogClickListener() = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

/**
 * A bottom sheet headed by the title, with one line per credit.
 */
fun displayCreditsBottomSheetDialog(context: Context, title: String, credits: Array<String>): BottomSheetDialog {
    // One pixel value serves as the padding on all four sides of the list and, halved with integer
    // division, as the gap above each credit; 16 gives 8 and 15 gives 7.
    val padding = context.resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)
    // A plain vertical list built in code, with no layout resource.
    val list = LinearLayout(context)
    list.orientation = LinearLayout.VERTICAL
    list.setPadding(padding, padding, padding, padding)
    // The heading is added first, so it always sits above the credits.
    val heading = BoldTextView(context)
    heading.text = title
    heading.setAccessibilityHeadingRole()
    list.addView(heading)
    // Credits appear in array order, one TextView each; an empty array leaves only the heading.
    credits.forEach { credit ->
        val line = TextView(context)
        line.text = credit
        // Only top padding is set, so each credit is spaced from the line above it and the sides
        // rely on the list padding.
        line.setPadding(0, padding / 2, 0, 0)
        list.addView(line)
    }
    val dialog = BottomSheetDialog(context)
    // Wrapping the list in a ScrollView lets a long credit list scroll inside the sheet; the list
    // is the ScrollView's only child.
    dialog.setContentView(ScrollView(context).apply { addView(list) })
    // Shown directly instead of through safeShow, so a failure while showing reaches the caller
    // and the return type is never null.
    dialog.show()
    return dialog
}
