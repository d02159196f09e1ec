/*
 * Carries out one terms-of-use screen action. Refresh and try-again re-check the terms status and
 * route it through handlePollingResult. Sign-out clears the file system and sets a logout
 * dismissal. A failure outside the file cleaning falls back to updateDisplayLoadingState with the
 * given state, without a snackbar.
 */
package com.soldavo.android.compose.tv.termsofuse

import com.soldavo.android.util.DataCleanerUtil
import kotlinx.coroutines.flow.update

 suspend fun TvTermsOfUseViewModel.handleAction(
    action: TvTermsOfUseActionType,
    currentState: TvTermsOfUseUiState
) {
    try {
        when (action) {
            is `TvTermsOfUseActionType$Refresh`,
            is `TvTermsOfUseActionType$TryAgain` -> {
                val status = pollingManager.checkTermsStatus()
                handlePollingResult(status)
            }

            is `TvTermsOfUseActionType$SignOut` -> {
                try {
                    DataCleanerUtil.cleanFileSystem()
                } catch (e: Throwable) {
                    // Sign-out continues even if cleaning the file system fails.
                }
                // The lambda ignores the previous state and replaces it outright.
                _uiState.update {
                    TvTermsOfUseUiState.Dismiss(logout = true)
                }
            }
        }
    } catch (error: Throwable) {
        updateDisplayLoadingState(
            currentState = currentState,
            action = action,
            showSnackbar = false
        )
    }
}
