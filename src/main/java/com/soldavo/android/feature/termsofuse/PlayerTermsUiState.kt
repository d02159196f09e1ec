/*
 * Holds which terms screen is shown for a pending PlaybackAction; each showing state carries the
 * terms WebContent and that action.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.WebContent

sealed interface PlayerTermsUiState {
    data object None : PlayerTermsUiState
    /**
     * Only this state also carries kidsModeEnabled.
     */
    data class IntroShowing(
        val kidsModeEnabled: Boolean,
        val termsDoc: WebContent,
        val action: PlaybackAction
    ) : PlayerTermsUiState

    data class DeclineConfirmShowing(
        val termsDoc: WebContent,
        val action: PlaybackAction
    ) : PlayerTermsUiState

    data class MainShowing(
        val termsDoc: WebContent,
        val action: PlaybackAction
    ) : PlayerTermsUiState
}
