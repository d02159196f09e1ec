/*
 * Runs two coroutines in the activity's lifecycleScope, one for dialog state and one for one-off
 * events. flowWithLifecycle starts each of them whenever the activity reaches RESUMED and cancels
 * it when the activity drops below. State None clears the dialogs, and each other state shows its
 * dialog through displayTermsDialogsUseCase, with each button given a PlayerTermsStateAction built
 * from the view model, the state and a distinct code. Events run the held playback, show an error,
 * or leave for the account-locked screen.
 */
package com.soldavo.android.ui.activity

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.feature.termsofuse.PlaybackAction
import com.soldavo.android.feature.termsofuse.PlayerTermsEvent
import com.soldavo.android.feature.termsofuse.PlayerTermsUiState
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel
import com.soldavo.android.util.intentForAccountLockedActivity
import kotlinx.coroutines.launch

/**
 * Shows the player-terms dialog that the view model's uiState names and acts on its events; both
 * are collected only while the activity is at least RESUMED. A playback that the terms held back
 * (accepted, or found already accepted) runs through executePlayback.
 */
internal fun BaseActivity.observePlayerTerms(
    viewModel: PlayerTermsViewModel,
    displayTermsDialogsUseCase: DisplayTermsDialogsUseCase,
    snackbarAnchor: View,
    executePlayback: (PlaybackAction) -> Unit
) {
    lifecycleScope.launch {
        // Because collection pauses below RESUMED, a dialog is shown only while the activity is
        // resumed.
        viewModel.uiState.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collect { state ->
            when (state) {
                PlayerTermsUiState.None -> displayTermsDialogsUseCase.clearDialogs()
                is PlayerTermsUiState.IntroShowing -> displayTermsDialogsUseCase.showTermsIntroDialog(
                    state.kidsModeEnabled, PlayerTermsStateAction(viewModel, state, 0)
                )
                is PlayerTermsUiState.MainShowing -> displayTermsDialogsUseCase.showTermsDialog(
                    PlayerTermsStateAction(viewModel, state, 1), PlayerTermsStateAction(viewModel, state, 2)
                )
                is PlayerTermsUiState.DeclineConfirmShowing -> displayTermsDialogsUseCase.showDeclineConfirmationDialog(
                    PlayerTermsStateAction(viewModel, state, 3), PlayerTermsStateAction(viewModel, state, 4)
                )
            }
        }
    }
    lifecycleScope.launch {
        // Events are one-off actions, collected on their own coroutine under the same RESUMED
        // rule.
        viewModel.events.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collect { event ->
            when (event) {
                is PlayerTermsEvent.ExecutePlayback -> executePlayback(event.action)
                is PlayerTermsEvent.AlreadyAccepted ->
                    displayTermsDialogsUseCase.showTermsAlreadyAcceptedDialog { executePlayback(event.action) }
                is PlayerTermsEvent.ShowError -> {
                    // When the error also ends the terms flow, the open dialogs are cleared before
                    // the snackbar appears.
                    if (event.dismissTerms) displayTermsDialogsUseCase.clearDialogs()
                    Snackbar.make(snackbarAnchor, R.string.generic_error, Snackbar.LENGTH_LONG).show()
                }
                PlayerTermsEvent.NavigateToAccountLocked -> {
                    // finish only marks the activity to close, so the following startActivity
                    // still runs and the locked screen takes this screen's place.
                    finish()
                    startActivity(intentForAccountLockedActivity(this@observePlayerTerms))
                }
            }
        }
    }
}
