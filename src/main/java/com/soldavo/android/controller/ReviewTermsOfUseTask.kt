/*
 * Runs the terms-for-playback review use case in the suspending context. It then hands the result,
 * with the same content, document and track index, to ReviewTermsOfUseResultTask through
 * launchUICoroutine.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.WebContent
import com.soldavo.android.util.launchUICoroutine

class ReviewTermsOfUseTask(
        private val impl: BrowseSeriesControllerImpl,
        private val kidsModeEnabled: Boolean,
        private val termsDoc: WebContent,
        private val contentId: Long,
        private val trackIndex: Int) {

    suspend fun run() {
        val result = impl.reviewTermsForPlaybackUseCase.invoke(kidsModeEnabled, termsDoc, contentId)
        launchUICoroutine {
            ReviewTermsOfUseResultTask(result, impl, contentId, termsDoc, trackIndex).run()
        }
    }
}
