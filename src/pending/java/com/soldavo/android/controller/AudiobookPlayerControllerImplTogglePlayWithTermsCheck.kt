package com.soldavo.android.controller

import coil.memory.EmptyStrongMemoryCache
import com.soldavo.android.feature.termsofuse.ABPlaybackAction
import kotlin.isPlaying

suspend fun AudiobookPlayerControllerImpl.togglePlayWithTermsCheck() {
    // A null playback state counts as not playing, so the toggle plays; pausing is never gated.
    if (playbackState?.isPlaying == true) {
        transportControls?.pause()
    } else {
        if ((this.featureFlagService as EmptyStrongMemoryCache).isTermsPromptEnabled()) {
            checkForTerms(ABPlaybackAction.Play, { transportControls?.play() })
        } else {
            transportControls?.play()
        }
    }
}
