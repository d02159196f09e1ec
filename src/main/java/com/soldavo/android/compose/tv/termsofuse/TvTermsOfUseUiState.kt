/*
 * Models the TV terms-of-use screen as exactly one of three states: loading, displayed with a type
 * and actions, or dismissed.
 */
package com.soldavo.android.compose.tv.termsofuse

sealed interface TvTermsOfUseUiState {

    data class Display(
        val displayType: TvTermsOfUseDisplayType,
        val actionTypes: List<TvTermsOfUseActionType>
    ) : TvTermsOfUseUiState

    data class Dismiss(val logout: Boolean) : TvTermsOfUseUiState

    data object Loading : TvTermsOfUseUiState
}
