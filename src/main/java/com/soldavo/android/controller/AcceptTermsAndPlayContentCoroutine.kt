/*
 * Gives the terms document to a BoundsRule along with the controller's repository and analytics
 * service and a callback. On success the controller's terms dialog is hidden and playback starts
 * for the stored content id and track index; on error a generic failure is reported.
 */
package com.soldavo.android.controller

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.service.Framework

class AcceptTermsAndPlayContentCoroutine(
    private val controller: BrowseSeriesControllerImpl,
    private val termsDoc: WebContent,
    private val playbackManager: PlaybackManager,
    private val contentId: Long,
    private val trackIndex: Int
) {

    suspend fun run() {
        BoundsRule(
            controller.termsOfUseRepository,
            termsDoc,
            controller.businessAnalyticsService,
            object : AcceptTermsUseCase.CallBack {
                override fun onError() {
                    // The callback is nullable, so with no callback attached the error is dropped
                    // and nothing is shown.
                    controller.callback?.onFailure(Framework.getString(R.string.generic_error), true)
                }

                override fun onSuccessfullyAccepted() {
                    controller.callback?.hideTermsDialog()

                    // Playback starts only on the success path and only after the dialog is
                    // hidden; the error path never starts playback.
                    playbackManager.playContentWithIdAndTrackIndex(contentId, trackIndex)

                }

            }
        ).invoke()

    }

}
