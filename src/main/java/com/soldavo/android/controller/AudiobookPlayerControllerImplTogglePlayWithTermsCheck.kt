/*
 * Pauses when playing, otherwise plays, routing the Play action through checkForTerms when the
 * terms-prompt flag is on.
 */
package com.soldavo.android.controller

import com.soldavo.android.feature.termsofuse.ABPlaybackAction
import com.soldavo.android.audio.isPlaying

suspend fun AudiobookPlayerControllerImpl.togglePlayWithTermsCheck() {
    // A null playbackState counts as not playing.
    if (playbackState?.isPlaying == true) {
        transportControls?.pause()
    } else {
        if (this.featureFlagService.isTermsPromptEnabled()) {
            checkForTerms(ABPlaybackAction.Play, { transportControls?.play() })
        } else {
            transportControls?.play()
        }
    }
}
