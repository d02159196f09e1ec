/*
 * Starts playback at a given chapter by wrapping it in a PlayChapter action; when the terms-prompt
 * flag is enabled, that action and internalStartPlaybackAt go to checkForTerms instead of running
 * directly.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.feature.termsofuse.ABPlaybackAction

internal suspend fun AudiobookPlayerControllerImpl.startPlaybackAtWithTermsCheck(chapter: AudiobookChapter) {
    try {
        val isTermsPromptEnabled = featureFlagService.isTermsPromptEnabled()

        if (isTermsPromptEnabled) {
            checkForTerms(ABPlaybackAction.PlayChapter(chapter), this::internalStartPlaybackAt)
        } else {
            internalStartPlaybackAt(ABPlaybackAction.PlayChapter(chapter))
        }
    } catch (ignored: Throwable) {
    }
}
