/*
 * Runs a leanback guided step where the user reports a playback problem for the item described by
 * the fragment's arguments. The issues offered depend on the controller's kind name. Picking one
 * stores its text in issue and shows it as the spinner's title, while the editable row stores
 * notes. Submit passes both to the controller if an issue was picked, and the controller answers
 * through onErrorReported, which shows a toast and closes the flow. Cancel closes it straight
 * away.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.leanback.LeanbackReportErrorController
import com.soldavo.android.controller.leanback.LeanbackReportErrorControllerImpl
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory.getInstance

class LeanbackReportErrorFragment : GuidedStepSupportFragment(), LeanbackReportErrorController.Callback {

    private lateinit var controller: LeanbackReportErrorControllerImpl
    /**
     * Empty until a sub-action is picked; a blank value makes submit show a toast instead of
     * reporting.
     */
    private var issue: String = ""
    /**
     * Stays empty unless the notes row is edited, and is sent as is.
     */
    private var notes: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        getInstance()
        // requireArguments throws if the fragment was created without an arguments bundle.
        controller = LeanbackReportErrorControllerImpl(requireArguments())
        // The controller is set before super.onCreate because the guided-step base class builds
        // its actions there, and onCreateActions reads controller.kindName.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val actionChoices = arrayListOf<GuidedAction>()
        // Movie and television share one list. Kinds with no branch get an empty array, which
        // leaves the spinner with no choices, so submit can only show the toast.
        when (controller.kindName) {
            KindName.MOVIE, KindName.TELEVISION -> arrayOf(
                R.string.video_froze,
                R.string.video_sound_issue,
                R.string.video_quality,
                R.string.video_play_issue,
                R.string.report_error_player_controls,
                R.string.report_error_title_mismatch,
                R.string.report_error_not_listed
            )
            KindName.AUDIOBOOK -> arrayOf(
                R.string.audiobook_froze,
                R.string.audiobook_stuttering,
                R.string.audiobook_position,
                R.string.audiobook_wont_play,
                R.string.report_error_player_controls,
                R.string.report_error_title_mismatch,
                R.string.report_error_not_listed
            )
            KindName.MUSIC -> arrayOf(
                R.string.music_stuttering,
                R.string.music_froze,
                R.string.music_wont_play,
                R.string.report_error_player_controls,
                R.string.report_error_title_mismatch,
                R.string.report_error_not_listed
            )
            else -> arrayOf<Int>()
        }.forEach {
            // Choices share the default check set, so they behave as one radio group; they get no
            // id and are told apart by their title text.
            actionChoices.add(
                GuidedAction.Builder(requireActivity())
                    .title(getString(it))
                    .description(null)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .build()
            )
        }
        // The spinner row; onSubGuidedActionClicked finds it again by ErrorSpinner and overwrites
        // its title with the picked issue.
        actions.add(
            GuidedAction.Builder(requireActivity())
                .id(ErrorSpinner)
                .title(getString(R.string.select_issue_title))
                .description(getString(R.string.select_issue_description))
                .subActions(actionChoices)
                .build()
        )
        // The notes row has no id, so a click on it matches neither branch in
        // onGuidedActionClicked.
        actions.add(
            GuidedAction.Builder(requireActivity())
                .title(getString(R.string.optional_notes_title))
                .description(getString(R.string.optional_notes_description))
                .editable(true)
                .editDescription(null)
                .build()
        )
    }

    override fun onCreateButtonActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(
            GuidedAction.Builder(requireActivity())
                .id(ButtonIdSubmit)
                .title(requireActivity().getString(R.string.submit_button_label))
                .description(null)
                .build())
        actions.add(
            GuidedAction.Builder(requireActivity())
                .id(ButtonIdCancel)
                .title(requireActivity().getString(R.string.cancel_button_label))
                .description(null)
                .build())
    }

    /**
     * Guidance with an empty description and no icon.
     */
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(
                getString(R.string.guidance_title),
                "",
                getString(R.string.report_error_prefix),
                null)
    }

    override fun onErrorReported() {
        Toast.makeText(activity, R.string.feedback_response, Toast.LENGTH_SHORT).show()
        finishGuidedStepSupportFragments()
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        action ?: return
        when (action.id) {
            ButtonIdSubmit -> {
                val issue = this.issue
                val notes = this.notes
                if (issue.isNotBlank()) {
                    // The request runs on IO and the reply comes back on Main. The fragment is
                    // reached through the controller's callback, which is null while paused. A
                    // reply that lands then shows no toast and does not finish the flow.
                    controller.reportError(issue, notes)
                } else {
                    // The issue-title string doubles as the message telling the user to pick one.
                    onInvalidReport(R.string.select_issue_title)
                }
            }
            ButtonIdCancel -> {
                finishGuidedStepSupportFragments()
            }
        }
    }

    override fun onGuidedActionEditedAndProceed(action: GuidedAction?): Long {
        // A null action or title clears notes to an empty string.
        notes = action?.title?.toString() ?: ""
        return super.onGuidedActionEditedAndProceed(action)
    }

    fun onInvalidReport(messageId: Int) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Clearing the callback stops replies from reaching a paused fragment. onResume sets it back.
     */
    override fun onPause() {
        super.onPause()
        controller.onInactive()
    }

    override fun onResume() {
        super.onResume()
        controller.onActive(this)
    }

    override fun onSubGuidedActionClicked(action: GuidedAction?): Boolean {
        // Returning true lets the base class collapse the sub-action list after a pick.
        action ?: return false
        issue = action.title?.toString() ?: ""
        // Shows the choice in place of the spinner's title; notifyActionChanged redraws that row
        // at its position.
        findActionById(ErrorSpinner).title = issue
        notifyActionChanged(findActionPositionById(ErrorSpinner))
        return true
    }

    companion object {
        /**
         * Distinct ids matched in onGuidedActionClicked and findActionById; the other rows keep
         * the builder's default id.
         */
        private const val ButtonIdSubmit: Long = 2
        private const val ButtonIdCancel: Long = 3
        private const val ErrorSpinner: Long = 4
    }

}
