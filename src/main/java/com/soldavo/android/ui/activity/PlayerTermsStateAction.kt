/*
 * Wraps a single terms-dialog button action as a no-argument callback. The action id picks the
 * action, and the captured state is the state it acts on. Two ids call view model operations, two
 * switch the state flow between the main and decline-confirm dialogs, and one more calls
 * confirmDecline.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.feature.termsofuse.PlayerTermsUiState
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel
import kotlinx.coroutines.flow.update

/**
 * The state passed in must be the subtype that the chosen action id expects. A mismatch makes the
 * cast throw ClassCastException when the callback runs.
 */
internal class PlayerTermsStateAction(
        private val viewModel: PlayerTermsViewModel,
        private val state: PlayerTermsUiState,
        // Selects which terms dialog action this callback performs
        private val actionId: Int
) : Function0<Unit> {

    override fun invoke() {
        when (actionId) {
            // Intro dialog: passes the kids-mode flag, terms document and action on to
            // reviewTerms.
            0 -> {
                val introShowing = state as PlayerTermsUiState.IntroShowing
                with(viewModel) {
                    reviewTerms(introShowing.kidsModeEnabled, introShowing.termsDoc, introShowing.action)
                }
            }
            1 -> {
                val mainShowing = state as PlayerTermsUiState.MainShowing
                with(viewModel) {
                    acceptTerms(mainShowing.termsDoc, mainShowing.action)
                }
            }
            // Opens the decline confirmation directly in the state flow, carrying the same terms
            // document and action so that going back can restore them.
            2 -> {
                val mainShowing = state as PlayerTermsUiState.MainShowing
                with(viewModel) {
                    _uiState.update {
                        PlayerTermsUiState.DeclineConfirmShowing(mainShowing.termsDoc, mainShowing.action)
                    }
                }
            }
            // Backs out of the decline confirmation by restoring the main dialog with the carried
            // document and action.
            3 -> {
                val declineConfirmShowing = state as PlayerTermsUiState.DeclineConfirmShowing
                with(viewModel) {
                    _uiState.update {
                        PlayerTermsUiState.MainShowing(declineConfirmShowing.termsDoc, declineConfirmShowing.action)
                    }
                }
            }
            else -> {
                val declineConfirmShowing = state as PlayerTermsUiState.DeclineConfirmShowing
                with(viewModel) {
                    confirmDecline(declineConfirmShowing.termsDoc, declineConfirmShowing.action)
                }
            }
        }
    }
}
