/*
 * Shows a "loading, please wait" dialog while a playback manager starts the title whose id comes
 * from the launching intent, then reacts to the outcome. Playback results arrive through the inner
 * callback, which is registered in onResume and unregistered in onPause. Terms-of-use steps pass
 * from that callback into the view model, and actions from its loadAudioFlow come back to
 * handleTermsOfUseAction. That handler swaps the loading dialog for terms dialogs, shows an error
 * snackbar, or finishes the activity. The alertDialog field holds the current loading dialog, and
 * dismissAlertDialog clears it.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.util.displayLoadingPleaseWaitDialog
import com.soldavo.android.util.extractTitleIdFromIntent
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoadAudioPlaybackActivity : AppCompatActivity() {

    private val viewModel: LoadAudioPlaybackViewModel by viewModels()

    private var alertDialog: AlertDialog? = null
    private var loadAudioJob: Job? = null
    private val playbackCallback = LoadAudioPlaybackCallback()
    /**
     * Created once per activity instance, so every resume and the accept path reuse the same
     * manager.
     */
    private val playbackManager = PlaybackManagerFactory.createPlaybackManager()
    private val displayTermsDialogsUseCase = DisplayTermsDialogsUseCase { supportFragmentManager }

    override fun onResume() {
        super.onResume()

        // Cancelling the old collector first keeps repeated resumes from stacking several
        // collectors on the same flow.
        loadAudioJob?.cancel()
        loadAudioJob = lifecycleScope.launch {
            viewModel.loadAudioFlow
                .flowWithLifecycle(this@LoadAudioPlaybackActivity.lifecycle, Lifecycle.State.RESUMED)
                .collect {
                    handleTermsOfUseAction(it)
                }
        }

        // Registering before playContentWithId means this activity receives the results of the
        // request made just below.
        playbackManager.registerPlaybackCallback(playbackCallback)

        // A missing intent or extra gives an empty title rather than null.
        val title: String = intent?.getStringExtra("EXTRA_CONTENT_TITLE") ?: ""
        alertDialog = displayLoadingPleaseWaitDialog(this, title)

        // Every resume issues a fresh playback request.
        playbackManager.playContentWithId(extractTitleIdFromIntent(intent))
    }

    override fun onPause() {
        super.onPause()

        // After this, callbacks from the manager no longer reach a paused activity.
        playbackManager.unregisterPlaybackCallback()

        dismissAlertDialog()
        displayTermsDialogsUseCase.clearDialogs()
    }

    private fun dismissAlertDialog() {
        alertDialog?.dismiss()
        alertDialog = null
    }

    fun handleTermsOfUseAction(action: TermsOfUseAction) {
        // Every action first removes any loading dialog before showing its own UI.
        dismissAlertDialog()

        when (action) {
            is TermsOfUseAction.DisplayTermsForPlayback -> {
                displayTermsDialogsUseCase.showTermsOfUseDialog(
                    action.termsDoc,
                    {
                        // On accept, the loading dialog returns while the view model accepts the
                        // terms and starts the content with this activity's playback manager.
                        val title: String = intent?.getStringExtra("EXTRA_CONTENT_TITLE") ?: ""
                        alertDialog = displayLoadingPleaseWaitDialog(this, title)

                        viewModel.acceptTermsAndPlayContent(
                            action.termsDoc,
                            playbackManager,
                            action.contentId
                        )
                    },
                    {
                        viewModel.declineTermsOfUse(action.termsDoc)
                    }
                )
            }
            is TermsOfUseAction.AlreadyAccepted -> {
                displayTermsDialogsUseCase.showTermsAlreadyAcceptedDialog()
            }
            is TermsOfUseAction.Failure -> {
                // Only failures flagged with dismissTerms also close the open terms dialogs;
                // otherwise they stay behind the snackbar.
                if (action.dismissTerms) {
                    displayTermsDialogsUseCase.clearDialogs()
                }

                val decorView = window.decorView
                val snackbar = Snackbar.make(
                    decorView,
                    decorView.resources.getText(R.string.generic_error),
                    Snackbar.LENGTH_INDEFINITE
                )
                snackbar.updateMaxLinesForHoopla()
                // The OK action has an empty body, so tapping it only dismisses the indefinite
                // snackbar.
                snackbar.setAction(android.R.string.ok) { }
                snackbar.show()
            }
            is TermsOfUseAction.DismissTerms -> {
                displayTermsDialogsUseCase.clearDialogs()
            }
            is TermsOfUseAction.Declined,
            TermsOfUseAction.AccountLocked -> {
                // Both a decline and a locked account lead here, so either one closes this screen
                // and opens the account-locked activity.
                finish()

                startActivity(intentForAccountLockedActivity(this))
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Declared inner so its overrides can call the activity's finish, dialogs and view model.
     */
    inner class LoadAudioPlaybackCallback : DefaultPlaybackManagerCallback() {

        override fun onInitiatePlaybackFailed() {
            finish()
        }

        override fun onTermsOfUseRequired(isRequired: Boolean, termsDoc: WebContent, contentId: Long, flags: Int) {
            // The view model is asked to review the terms only after the intro dialog's callback
            // runs.
            dismissAlertDialog()

            displayTermsDialogsUseCase.showTermsIntroDialog(isRequired) {
                viewModel.reviewTermsOfUse(
                    isRequired,
                    termsDoc,
                    contentId
                )
            }
        }

        override fun onIntentToStartPlayback(intent: Intent) {
            // Hands off to the intent supplied by the manager, then closes this loading screen.
            startActivity(intent)
            finish()
        }

        override fun onPlaybackError(error: String) {
            finish()
        }
    }
}
