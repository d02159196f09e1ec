/*
 * Lists the user's library cards as guided actions and opens a detail step for the chosen card.
 * Each resume shows a progress dialog and attaches the controller, which answers through
 * onPatronsLoaded or onError. Each pause hides the dialog and detaches the controller. In the
 * loaded list the active card comes first, followed by the inactive ones. Each row is a
 * PatronGuidedAction that carries its profile and active flag, and clicking one passes both to a
 * new LeanbackManageLibraryCardFragment pushed as the next step.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.leanback.app.GuidedStepFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

import com.soldavo.android.R
import java.util.Locale
import com.soldavo.android.bean.PatronProfile
import com.soldavo.android.controller.ManagePatronsController
import com.soldavo.android.controller.ManagePatronsControllerImpl
import com.soldavo.android.ui.leanback.action.PatronGuidedAction
import com.soldavo.android.util.abbreviatedCardNumberLabel

class LeanbackManageLibraryCardsFragment : GuidedStepFragment(), ManagePatronsController.Callback {
    private val controller: ManagePatronsController = ManagePatronsControllerImpl()

    private var alertDialog: AlertDialog? = null

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance(
                    activity.getString(R.string.manage_library_cards),
                    activity.getString(R.string.manage_library_cards_desc),
                    "", null
            )

    override fun onResume() {
        super.onResume()

        // The dialog appears on every resume, including the return from the detail step. It stays
        // open until onPatronsLoaded or onPause hides it.
        showLoading()

        controller.onActive(this)
    }

    override fun onPause() {
        super.onPause()

        // Hiding here keeps a dialog from staying on screen while the fragment is paused.
        hideLoading()

        controller.onInactive()
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        // Only patron rows react to clicks, and any other action type is ignored.
        if (action is PatronGuidedAction) {
            val bundle = Bundle()
            // PatronProfile goes in as a Serializable, and the detail fragment casts it back when
            // reading its arguments.
            bundle.putSerializable(
                    LeanbackManageLibraryCardFragment.EXTRA_PATRON_PROFILE,
                    action.patronProfile
            )
            bundle.putBoolean(
                    LeanbackManageLibraryCardFragment.EXTRA_IS_ACTIVE,
                    action.isActivePatron
            )

            val fragment = LeanbackManageLibraryCardFragment()
            fragment.arguments = bundle

            // The add puts the detail step on the back stack, so its popBackStack returns here.
            GuidedStepFragment.add(fragmentManager, fragment)
        }
    }

    override fun onPatronsLoaded(active: PatronProfile, inactivePatrons: List<PatronProfile>) {
        val actions = mutableListOf<GuidedAction>()

        // The active card is always the first row, followed by the inactive cards in the order
        // given. For example, active A with inactive [B, C] yields A, B, C.
        actions.add(getGuidedActionForPatron(active, true))

        inactivePatrons.forEach {
            actions.add(getGuidedActionForPatron(it, false))
        }

        // setActions replaces the previous rows, so a reload does not duplicate cards.
        setActions(actions)

        hideLoading()
    }

    override fun onError(error: String) {
        // The message is shown only while an activity is attached and the fragment is not
        // detached. The whole activity then closes instead of leaving an empty list.
        if (activity != null && !isDetached) {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
            activity?.finish()
        }
    }

    private fun showLoading() {
        try { alertDialog?.dismiss() } catch (t: Throwable) {}

        try {
            alertDialog = AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle(R.string.loading_library_cards)
                    .setMessage(R.string.please_wait)
                    .setCancelable(false)
                    .show()
        } catch (t: Throwable) {}
    }

    private fun hideLoading() {
        try { alertDialog?.dismiss() } catch (t: Throwable) {
        } finally { alertDialog = null }
    }

    private fun getGuidedActionForPatron(patronProfile: PatronProfile, isActivePatron: Boolean): GuidedAction {
        // A blank stored label falls back to the default card label, the same rule as in the
        // detail step.
        val label =
                if (patronProfile.patron.label.isBlank()) activity.getString(R.string.default_library_card_label)
                else patronProfile.patron.label

        // A provisional patron shows the provisional notice in place of the card number. Each
        // description has three lines, or four for the active card, shown in full through
        // multilineDescription.
        var description = (if (patronProfile.patron.provisional) activity.getString(R.string.provisional_patron)
                           else patronProfile.patron.libraryCard.abbreviatedCardNumberLabel) + "\n" +
                           patronProfile.patron.libraryName + "\n" +
                           patronProfile.lendingInfo.borrowsRemainingMessage
        if (isActivePatron) {
            description += "\n${getString(R.string.active_patron_header).uppercase(Locale.getDefault())}"
        }

        // The profile and active flag travel on the action, so onGuidedActionClicked can pass them
        // on without another lookup.
        return PatronGuidedAction.Builder(activity)
                .setPatronProfile(patronProfile)
                .setIsActive(isActivePatron)
                .title(label)
                .multilineDescription(true)
                .description(description)
                .build()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
