package o.com.soldavo.android.compose.tv.termsofuse

import androidx.compose.runtime.changelist.Operation

/**
 * Sealed, so a when over these states must handle all three.
 */
sealed interface TvTermsOfUseUiState {

    data class Display(
        val displayType: Operation,
        val actionTypes: List<ActionType>
    ) : TvTermsOfUseUiState

    data class Dismiss(val logout: Boolean) : TvTermsOfUseUiState

    data object Loading : TvTermsOfUseUiState
}
