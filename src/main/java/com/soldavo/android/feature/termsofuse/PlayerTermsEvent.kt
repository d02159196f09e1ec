/*
 * Lists the one-shot outcomes of the playback terms flow; every variant except
 * NavigateToAccountLocked carries data for its handler.
 */
package com.soldavo.android.feature.termsofuse

sealed interface PlayerTermsEvent {
    data object NavigateToAccountLocked : PlayerTermsEvent
    data class ShowError(val dismissTerms: Boolean) : PlayerTermsEvent
    data class AlreadyAccepted(val action: PlaybackAction) : PlayerTermsEvent
    data class ExecutePlayback(val action: PlaybackAction) : PlayerTermsEvent
}
