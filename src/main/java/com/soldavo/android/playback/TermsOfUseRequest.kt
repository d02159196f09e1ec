/*
 * Passes a terms-of-use prompt to the manager's callback, turning a successful terms status into
 * the WebContent document together with the blocked request's content id and track index.
 */
package com.soldavo.android.playback

import com.soldavo.android.bean.TermsStatusResult

internal class TermsOfUseRequest(
    private val manager: DefaultPlaybackManager,
    private val kidsModeEnabled: Boolean,
    private val termsStatusResult: TermsStatusResult?,
    private val contentId: Long,
    private val trackIndex: Int
) {

    suspend fun invokeSuspend() {
        // termsStatusResult must be a TermsStatusResult.Success, or the cast throws; with no
        // callback registered the safe call skips everything, the cast included.
        manager.callback?.onTermsOfUseRequired(
            kidsModeEnabled,
            (termsStatusResult as TermsStatusResult.Success).toWebContent(),
            contentId,
            trackIndex
        )
    }
}
