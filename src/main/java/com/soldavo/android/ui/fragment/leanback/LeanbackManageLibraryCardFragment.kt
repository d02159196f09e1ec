/*
 * Shows one library card on a TV-style guided screen and lets the user rename it or, if it is not
 * the active card, make it active. The patron profile and the active flag come from the fragment
 * arguments. Both edits and clicks open a progress dialog that the user cannot cancel, then hand
 * the work to the controller. The controller has this fragment as its callback only between
 * onResume and onPause. When it reports completion, the dialog is closed and this step leaves the
 * back stack.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.leanback.app.GuidedStepFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

import com.soldavo.android.R
import java.util.Locale
import com.soldavo.android.bean.PatronProfile
import com.soldavo.android.controller.leanback.LeanbackManagePatronController
import com.soldavo.android.controller.leanback.LeanbackManagePatronControllerImpl
import com.soldavo.android.util.abbreviatedCardNumberLabel

class LeanbackManageLibraryCardFragment : GuidedStepFragment(), LeanbackManagePatronController.Callback {
    private lateinit var profile: PatronProfile
    private var isActivePatron: Boolean = false

    private val controller: LeanbackManagePatronController = LeanbackManagePatronControllerImpl()

    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras must be present with the right types, or the casts throw. They are read
        // before super.onCreate because GuidedStepFragment.onCreate calls onCreateActions, which
        // reads these fields.
        profile = arguments.get(EXTRA_PATRON_PROFILE) as PatronProfile
        isActivePatron = arguments.get(EXTRA_IS_ACTIVE) as Boolean

        super.onCreate(savedInstanceState)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // The text has three lines: the abbreviated card number, the library name and the
        // remaining-borrows message. The active card gets an upper-cased active header as a fourth
        // line.
        var description = "${profile.patron.libraryCard.abbreviatedCardNumberLabel}\n" +
                "${profile.patron.libraryName}\n" +
                profile.lendingInfo.borrowsRemainingMessage

        if (isActivePatron) {
            description += "\n${getString(R.string.active_patron_header).uppercase(Locale.getDefault())}"
        }

        // The title uses labelForPatron, so a blank stored label shows the default card label.
        return GuidanceStylist.Guidance(labelForPatron, description, "", null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Id 0 is the editable rename action, and its title starts as the current label. Finishing
        // an edit goes through onGuidedActionEditedAndProceed.
        actions.add(
                GuidedAction.Builder(activity)
                        .id(0)
                        .title(labelForPatron)
                        .editable(true)
                        .description(R.string.label_message)
                        .build()
        )

        // The make-active action with id 1 is offered only for an inactive card, so the active
        // card lists just the rename action.
        if (!isActivePatron) {
            actions.add(
                    GuidedAction.Builder(activity)
                            .id(1)
                            .title(R.string.make_active)
                            .description(R.string.make_active_description)
                            .build()
            )
        }

        setActions(actions)
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        if (action == null) {
            return
        }

        showLoading()

        // Action 1 makes this card the active one
        if (action.id == 1L) {
            activity.setResult(1)
            controller.setActivePatron(profile.patron)
        }
    }

    override fun onGuidedActionEditedAndProceed(action: GuidedAction?): Long {
        if (action == null) {
            return super.onGuidedActionEditedAndProceed(action)
        }

        // Action 0 is the editable card label
        if (action.id == 0L) {
            showLoading()

            // The new label is the edited title text. The progress dialog stays open until
            // onUpdateComplete closes it.
            controller.setLabelForPatron(
                    profile.patron,
                    action.title.toString()
            )
        }

        return super.onGuidedActionEditedAndProceed(action)
    }

    override fun onResume() {
        super.onResume()

        // Attaching on resume and detaching on pause limits controller callbacks to the time this
        // step is in the foreground.
        controller.onActive(this)
    }

    override fun onPause() {
        super.onPause()

        controller.onInactive()
    }

    override fun onUpdateComplete() {
        // The reference is cleared even if dismiss throws. Popping the back stack then returns to
        // the step that added this one.
        try { alertDialog?.dismiss() } catch (t: Throwable) {
        } finally { alertDialog = null }

        fragmentManager.popBackStack()
    }

    private fun showLoading() {
        // Any earlier dialog is closed first, so only one progress dialog is shown at a time. If
        // building the new dialog throws, alertDialog keeps its previous value.
        try { alertDialog?.dismiss() } catch (t: Throwable) {}

        try {
            alertDialog = AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle(R.string.processing_update)
                    .setMessage(R.string.please_wait)
                    .setCancelable(false)
                    .show()
        } catch (t: Throwable) {}
    }

    /**
     * A label that is empty or only whitespace falls back to the default string. For example, "  "
     * shows the default label.
     */
    private val labelForPatron: String
        get() =
            if (profile.patron.label.isBlank()) activity.getString(R.string.default_library_card_label)
            else profile.patron.label

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * These argument keys are shared with the card list fragment, which fills them when it
         * opens this step.
         */
        const val EXTRA_PATRON_PROFILE: String = "LeanbackManageLibraryCardFragment:EXTRA_PATRON_PROFILE"

        const val EXTRA_IS_ACTIVE: String = "LeanbackManageLibraryCardFragment:EXTRA_IS_ACTIVE"
    }
}
