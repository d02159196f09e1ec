/*
 * A guided step screen that offers to email a reset for the Kids Mode PIN, with a submit action
 * and a cancel action. Each action's id is the ordinal of an Actions value. onGuidedActionClicked
 * compares the clicked id with those ordinals to choose what to do. Submit calls the settings
 * controller and then shows a confirmation step, and any other action pops the back stack.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist.Guidance
import androidx.leanback.widget.GuidedAction

import com.soldavo.android.R

import com.soldavo.android.controller.SettingsControllerImpl

class LeanbackKidsModeForgotPinFragment : GuidedStepSupportFragment() {

    /**
     * The ordinals serve as GuidedAction ids. Creation and click handling convert them the same
     * way, so the two stay in sync even if the entries are reordered.
     */
    enum class Actions {
        SUBMIT, CANCEL
    }

    @JvmField
    val controller = SettingsControllerImpl()

    override fun onCreateGuidance(savedInstanceState: Bundle?) = Guidance(
        getString(R.string.kids_mode_forgot_pin_modal_title),
        getString(R.string.kids_mode_forgot_pin_modal_message),
        null,
        resources.getDrawable(R.drawable.ic_kids_mode)
    )

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(
            GuidedAction.Builder(activity)
                .id(Actions.SUBMIT.ordinal.toLong())
                .title(getString(R.string.submit_button_label))
                .build()
        )
        actions.add(
            GuidedAction.Builder(activity)
                .id(Actions.CANCEL.ordinal.toLong())
                .title(getString(android.R.string.cancel))
                .build()
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        if (action == null) {
            return
        }
        // Only the SUBMIT id sends the email. Every other id, including CANCEL, goes to the else
        // branch.
        if (action.id == Actions.SUBMIT.ordinal.toLong()) {
            controller.sendForgotPinEmail()
            // The confirmation step is added as soon as sendForgotPinEmail returns. This code
            // checks no result from that call.
            add(activity?.supportFragmentManager, LeanbackKidsModeForgotPinEmailConfirmationFragment())
        } else {
            // Pops immediately, so this step is removed before the method returns.
            activity?.supportFragmentManager?.popBackStackImmediate()
        }
    }

}
