/*
 * Asks the controller's terms-review use case how to handle a piece of content. The resulting
 * action goes, with the terms document and track index, to
 * BrowseMoreBingePassBundleControllerImplReviewTermsOfUseResult on the UI coroutine.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.WebContent
import com.soldavo.android.util.launchUICoroutine

 class BrowseMoreBingePassBundleControllerImplReviewTermsOfUse (
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val kidsModeEnabled: Boolean,
   private  val termsDoc: WebContent,
   private  val contentId: Long,
   private  val trackIndex: Int
) {
    suspend operator fun invoke() {
        // Runs in the calling coroutine; only the outcome is handed to the UI coroutine.
        val result = controller.reviewTermsForPlaybackUseCase.invoke(kidsModeEnabled, termsDoc, contentId)
        launchUICoroutine {
            // trackIndex never reaches the use case; it is carried only so the display callback
            // can receive it.
            BrowseMoreBingePassBundleControllerImplReviewTermsOfUseResult(result, controller, contentId, termsDoc, trackIndex)()
        }
    }
}
