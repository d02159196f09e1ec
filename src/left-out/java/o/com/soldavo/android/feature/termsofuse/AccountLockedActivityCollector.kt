/*
 * Turns the account-locked view model's output into screen actions. With methodId 0 each value is
 * cast to AccountLockedUiState and drives a terms dialog; with any other id it is cast to
 * AccountLockedEvent and triggers an error snackbar, a finish or a navigation. Dialog callbacks
 * write back to the view model, and its new state then comes back through this collector. A value
 * of the wrong type for the id fails the cast.
 */
package o.com.soldavo.android.feature.termsofuse

import android.content.Intent
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.feature.termsofuse.AccountLockedActivity
import com.soldavo.android.util.intentForHomeActivity
import com.soldavo.android.util.intentForWelcomeActivity
import com.soldavo.android.util.updateMaxLinesForHoopla
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AccountLockedActivityCollector(
    private val activity: AccountLockedActivity,
    private val methodId: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (methodId) {
            0 -> {
                when (val state = value as AccountLockedUiState) {
                    is AccountLockedUiState.ShowTermsOfUse -> {
                        // Accept uses the termsDoc captured from this state, so the document
                        // accepted is the one this dialog was shown for.
                        activity.displayTermsDialogsUseCase.showTermsDialog(
                            { activity.viewModel.acceptTermsOfUse(state.termsDoc) },
                            { activity.viewModel.declineTermsOfUse() },
                        )
                    }
                    is AccountLockedUiState.ShowDeclineConfirmation -> {
                        activity.displayTermsDialogsUseCase.showDeclineConfirmationDialog(
                            {
                                // Going back rebuilds ShowTermsOfUse from the state that is
                                // current at click time; if that state is no longer a decline
                                // confirmation, it is kept unchanged. The other button resets the
                                // state to None, which shows nothing.
                                activity.viewModel._uiState.update { current ->
                                    if (current is AccountLockedUiState.ShowDeclineConfirmation) {
                                        AccountLockedUiState.ShowTermsOfUse(current.termsDoc)
                                    } else {
                                        current
                                    }
                                }
                            },
                            { activity.viewModel._uiState.update { AccountLockedUiState.None } },
                        )
                    }
                    is AccountLockedUiState.ShowAlreadyAccepted -> {
                        activity.displayTermsDialogsUseCase.showTermsAlreadyAcceptedDialog {
                            activity.viewModel.acknowledgeAlreadyAccepted()
                        }
                    }
                    is AccountLockedUiState.None -> {
                    }
                }
            }
            else -> {
                when (val event = value as AccountLockedEvent) {
                    is AccountLockedEvent.ShowError -> {
                        // Dialogs are cleared only when the event asks for it; otherwise any open
                        // terms dialog stays open while the snackbar shows.
                        if (event.dismissTerms) {
                            activity.displayTermsDialogsUseCase.clearDialogs()
                        }

                        val container = activity.container
                        Snackbar.make(container, container.resources.getText(R.string.generic_error), Snackbar.LENGTH_LONG).apply {
                            updateMaxLinesForHoopla()
                            // The empty listener still adds an OK button, and tapping it dismisses
                            // the snackbar.
                            setAction(android.R.string.ok) { }
                            show()
                        }
                    }
                    is AccountLockedEvent.FinishScreen -> {
                        activity.finish()
                    }
                    is AccountLockedEvent.NavigateToHome -> {
                        activity.apply {
                            startActivity(
                                intentForHomeActivity(
                                    this,
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                    null
                                )
                            )
                            finish()
                        }
                    }
                    is AccountLockedEvent.NavigateToWelcome -> {
                        activity.apply {
                            // Unlike the home branch, finish() runs before startActivity(); the
                            // launch still happens because finish() only marks the activity as
                            // finishing.
                            finish()
                            startActivity(intentForWelcomeActivity(this))
                        }
                    }
                }
            }
        }
    }
}
