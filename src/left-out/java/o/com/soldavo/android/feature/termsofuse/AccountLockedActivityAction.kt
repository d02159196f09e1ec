/*
 * Runs one of five no-argument callbacks for the account-locked screen, picked by the methodId
 * fixed at construction. Id 0 dismisses the terms dialog and returns its result, 1 declines the
 * terms, 3 clears the state, and any other id acknowledges already-accepted terms. Every id except
 * 0 returns Unit.
 */
package o.com.soldavo.android.feature.termsofuse

import com.soldavo.android.feature.termsofuse.AccountLockedActivity
import kotlinx.coroutines.flow.update

internal class AccountLockedActivityAction(
    private val activity: AccountLockedActivity,
    private val methodId: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (methodId) {
            0 -> return activity.onTermsDialogDismissed()
            1 -> activity.viewModel.declineTermsOfUse()
            // Leaves the decline confirmation and goes back to the terms
            2 -> activity.viewModel._uiState.update { state ->
                if (state is AccountLockedUiState.ShowDeclineConfirmation) {
                    AccountLockedUiState.ShowTermsOfUse(state.termsDoc)
                } else {
                    state
                }
            }
            3 -> activity.viewModel._uiState.update { AccountLockedUiState.None }
            else -> activity.viewModel.acknowledgeAlreadyAccepted()
        }
        return Unit
    }
}
