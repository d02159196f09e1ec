package com.soldavo.android.compose.tv.termsofuse

import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.R
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.Framework
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * State of the TV terms screen: Loading until the first status check, then a Display while terms
 * wait for acceptance elsewhere or the account is locked, and Dismiss once accepted or signed out.
 */
class TvTermsOfUseViewModel(val framework: ComposeTvFrameworkImpl) : ViewModel() {

    internal val _uiState = MutableStateFlow<TvTermsOfUseUiState>(TvTermsOfUseUiState.Loading)

    val pollingManager = TermsOfUsePollingManager(TermsOfUseRepository(), viewModelScope)

    init {
        collectPollingState()
    }

    fun dataFlow(): StateFlow<TvTermsOfUseUiState> = _uiState.asStateFlow()

    fun currentData(): TvTermsOfUseUiState = _uiState.value

    fun onAction(action: TvTermsOfUseActionType) {
        val currentState = _uiState.value
        viewModelScope.launch { handleAction(action, currentState) }
    }

    internal fun handlePollingResult(state: PollingState) {
        when (state.result) {
            PollingResult.TermsAccepted -> _uiState.value = TvTermsOfUseUiState.Dismiss(logout = false)
            PollingResult.TermsRequired -> _uiState.value = display(`TvTermsOfUseDisplayType$TermsChanged`.INSTANCE)
            PollingResult.AccountLocked -> _uiState.value = display(`TvTermsOfUseDisplayType$TermsChanged`.ACCOUNT_LOCKED)
            // A failed check offers Try again; the message shows only when no further attempt follows.
            PollingResult.Error -> updateDisplayLoadingState(_uiState.value, `TvTermsOfUseActionType$TryAgain`(false), state.maxAttemptsReached)
            else -> Unit
        }
    }

    private fun display(displayType: TvTermsOfUseDisplayType) = TvTermsOfUseUiState.Display(
        displayType, listOf(`TvTermsOfUseActionType$Refresh`(false), `TvTermsOfUseActionType$SignOut`(false))
    )

    /** Shows [action] as the first button of the current display, next to Sign out. */
    internal fun updateDisplayLoadingState(currentState: TvTermsOfUseUiState, action: TvTermsOfUseActionType, showSnackbar: Boolean) {
        val displayType = (currentState as? TvTermsOfUseUiState.Display)?.displayType ?: `TvTermsOfUseDisplayType$TermsChanged`.INSTANCE
        _uiState.value = TvTermsOfUseUiState.Display(displayType, listOf(action, `TvTermsOfUseActionType$SignOut`(false)).distinct())
        if (showSnackbar) Toast.makeText(Framework.applicationContext, R.string.tv_terms_status_error, Toast.LENGTH_LONG).show()
    }
}
