/*
 * Shows and dismisses the terms-of-use bottom sheets through a FragmentManager fetched anew from
 * the provider on every call. Each show method first dismisses any dialog found under the
 * class-name tag it is about to use. It then builds a fresh dialog, wires the caller's callbacks
 * (some wrapped so an analytics event is logged first), and shows the dialog under that same tag.
 * showTermsOfUseDialog chains into a decline confirmation whose cancel button rebuilds the terms
 * sheet. clearDialogs dismisses all three dialog types by those same tags.
 */
package com.soldavo.android.feature.termsofuse

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.DeclineConfirmationBottomSheetDialog
import com.soldavo.android.feature.termsofuse.TermsBottomSheetDialog
import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.service.Framework

class DisplayTermsDialogsUseCase(
    private val fragmentManagerProvider: () -> FragmentManager,
) {
    /**
     * Both fields are read from the Framework singleton when the class is constructed, so
     * Framework must be set up before any instance is created.
     */
    private val businessAnalytics: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService
    private val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration

    /**
     * Looks up each of the three dialog types by the class-name tag the show methods use and
     * dismisses it while allowing state loss, so it can still run after the host has saved its
     * state. Absent tags, or tags holding another type, fall through the safe cast and are
     * skipped.
     */
    fun clearDialogs() {
        (fragmentManagerProvider()).run {
            val existingTermsDialog = findFragmentByTag(TermsOfUseBottomSheetDialog::class.java.name) as? TermsOfUseBottomSheetDialog
            existingTermsDialog?.dismissAllowingStateLoss()
            val existingDeclineConfirmation = findFragmentByTag(DeclineConfirmationBottomSheetDialog::class.java.name) as? DeclineConfirmationBottomSheetDialog
            existingDeclineConfirmation?.dismissAllowingStateLoss()
            val existingTermOfUseBottomSheetDialog = findFragmentByTag(TermsBottomSheetDialog::class.java.name) as? TermsBottomSheetDialog
            existingTermOfUseBottomSheetDialog?.dismissAllowingStateLoss()
        }
    }

    /**
     * Shows a standalone decline confirmation. Cancel logs the confirmation-cancelled event before
     * calling onCancel. Decline goes straight to the caller with no analytics. Both buttons close
     * the sheet.
     */
    fun showDeclineConfirmationDialog(
        onCancel: () -> Unit,
        onDeclineClicked: () -> Unit,
    ) {
        val fragmentManager = fragmentManagerProvider()

        fragmentManager.run {
            // Removes any confirmation already showing, so repeated calls don't leave two sheets
            // under one tag.
            dismissExisting(this, DeclineConfirmationBottomSheetDialog::class.java.name)

            DeclineConfirmationBottomSheetDialog().let {
                it.onCancelClicked = {
                    businessAnalytics.onTermsOfUseConfirmationCancelled()
                    onCancel()
                }
                it.onDeclineClicked = onDeclineClicked
                it.registration = false
                it.dismissOnCancelClick = true
                it.dismissOnDeclineClick = true
                it.deviceConfiguration = Framework.deviceConfiguration
                it.show(fragmentManager, DeclineConfirmationBottomSheetDialog::class.java.name)
            }
        }
    }

    /**
     * Uses the same tag as showTermsOfUseDialog, so each of these replaces a sheet shown by the
     * other. Both buttons close the sheet, and only decline is wrapped to log the declined event.
     */
    fun showTermsDialog(
        onAcceptClicked: () -> Unit,
        onDeclineClicked: () -> Unit,
    ) {
        val fragmentManager = fragmentManagerProvider()
        fragmentManager.run {
            dismissExisting(fragmentManager, TermsOfUseBottomSheetDialog::class.java.name)

            TermsOfUseBottomSheetDialog().let {
                it.onAcceptClicked = onAcceptClicked
                it.onDeclineClicked = {
                    businessAnalytics.onTermsOfUseDeclined()
                    onDeclineClicked()
                }
                it.dismissOnAcceptClick = true
                it.dismissOnDeclineClick = true

                it.show(fragmentManager, TermsOfUseBottomSheetDialog::class.java.name)
            }
        }
    }

    /**
     * Accept passes through untouched, and the sheet is not set to dismiss on accept. Decline logs
     * two events, closes the terms sheet and opens a confirmation in its place.
     */
    fun showTermsOfUseDialog(
        termsDoc: WebContent,
        onAccept: () -> Unit,
        onDeclineConfirmation: () -> Unit,
    ) {
        val fragmentManager = fragmentManagerProvider()
        fragmentManager.run {
            dismissExisting(fragmentManager, TermsOfUseBottomSheetDialog::class.java.name)

            TermsOfUseBottomSheetDialog().let {
                it.onAcceptClicked = onAccept
                it.onDeclineClicked = {
                    (businessAnalytics).onTermsOfUseDeclined()
                    businessAnalytics.onTermsOfUseConfirmationDisplayed()

                    dismissExisting(fragmentManager, DeclineConfirmationBottomSheetDialog::class.java.name)

                    DeclineConfirmationBottomSheetDialog().let {
                        // Cancel logs an event, then calls this method again with the same three
                        // arguments. That rebuilds a new terms sheet instead of restoring the one
                        // that was closed, so every decline-then-cancel cycle creates fresh dialog
                        // instances.
                        it.onCancelClicked = {
                            businessAnalytics.onTermsOfUseConfirmationCancelled()
                            showTermsOfUseDialog(termsDoc, onAccept, onDeclineConfirmation)
                        }
                        it.onDeclineClicked = onDeclineConfirmation
                        it.registration = false
                        it.dismissOnCancelClick = true
                        it.dismissOnDeclineClick = true
                        it.deviceConfiguration = deviceConfiguration
                        it.show(fragmentManager, DeclineConfirmationBottomSheetDialog::class.java.name)
                    }
                }
                // Accept keeps the terms sheet open, while decline closes it so the confirmation
                // replaces it on screen.
                it.dismissOnAcceptClick = false
                it.dismissOnDeclineClick = true

                it.show(fragmentManager, TermsOfUseBottomSheetDialog::class.java.name)
            }
        }
    }

    /**
     * Returns the dialog it showed so the caller can keep a reference to it. The default continue
     * callback does nothing.
     */
    fun showTermsAlreadyAcceptedDialog(
        onContinueClicked: () -> Unit = {},
    ): TermsBottomSheetDialog {
        val fragmentManager = fragmentManagerProvider()
        fragmentManager.run {
            dismissExisting(fragmentManager, TermsBottomSheetDialog::class.java.name)

            return TermsBottomSheetDialog().also {
                it.uiState = TermsDialogUiState(
                    R.string.terms_of_use_title,
                    R.string.terms_of_use_already_accepted_description,
                    R.string.continue_label,
                    TermsDialogActionType.Continue,
                )
                it.actionListener = onContinueClicked

                it.show(fragmentManager, TermsBottomSheetDialog::class.java.name)
            }
        }
    }

    /**
     * The analytics event is chosen by mode and logged before the sheet is built. For example,
     * isKidsMode true logs the ask-adult event and shows the kids strings with a Continue action,
     * while false logs the review event and shows a Review action.
     */
    fun showTermsIntroDialog(isKidsMode: Boolean, actionListener: () -> Unit) {
        if (isKidsMode) {
            businessAnalytics.onTermsOfUseAskAdultModalDisplayed()
        } else {
            businessAnalytics.onReviewTermsOfUseDisplayed()
        }
        val fragmentManager = fragmentManagerProvider()
        fragmentManager.run {
            // Shares its tag with showTermsAlreadyAcceptedDialog, so an already-accepted sheet
            // still open here is dismissed too.
            dismissExisting(fragmentManager, TermsBottomSheetDialog::class.java.name)
            val dialog: TermsBottomSheetDialog
            if (isKidsMode) {
                dialog = TermsBottomSheetDialog().also {
                    it.uiState = TermsDialogUiState(
                        R.string.terms_of_use_kids_mode_intro_label,
                        R.string.terms_of_use_kids_mode_intro_content,
                        R.string.terms_of_use_kids_mode_intro_confirmation_button_label,
                        TermsDialogActionType.Continue,
                    )
                    it.actionListener = actionListener
                }
            } else {
                dialog = TermsBottomSheetDialog().also {
                    it.uiState = TermsDialogUiState(
                        R.string.terms_of_use_title,
                        R.string.terms_of_use_intro_content,
                        R.string.terms_of_use_intro_review_label,
                        TermsDialogActionType.Review,
                    )
                    it.actionListener = actionListener
                }
            }
            dialog.show(fragmentManager, TermsBottomSheetDialog::class.java.name)
        }
    }

    companion object {
        /**
         * The safe cast to DialogFragment makes a missing tag, or a plain fragment under that tag,
         * a no-op.
         */
        private fun dismissExisting(fragmentManager: FragmentManager, tag: String) {
            (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }
}
