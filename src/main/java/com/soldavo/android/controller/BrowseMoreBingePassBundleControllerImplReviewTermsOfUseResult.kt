/*
 * Sends a terms-of-use outcome to the matching callback on the controller. A callback is called
 * only if one is set. Display passes along the content id, the terms document and the track index.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.TermsOfUseAction

 class BrowseMoreBingePassBundleControllerImplReviewTermsOfUseResult(
   private  val result: TermsOfUseAction,
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val contentId: Long,
   private  val termsDoc: WebContent,
   private  val trackIndex: Int
) {
    operator fun invoke() {
        when (result) {
            is TermsOfUseAction.DisplayTermsForPlayback -> {
                controller.callback?.onDisplayTermsOfUse(
                    contentId,
                    termsDoc,
                    trackIndex
                )
            }
            is TermsOfUseAction.AlreadyAccepted -> {
                controller.callback?.onTermsOfUseAlreadyAccepted()
            }
            is TermsOfUseAction.Failure -> {
                // The failure message is the generic error text from the controller's context
                // delegate, with false as the flag.
                controller.callback?.onFailure(
                    controller.contextDelegate.getString(
                        R.string.generic_error
                    ), false
                )
            }
            is TermsOfUseAction.AccountLocked -> {
                controller.callback?.onUserAccountLocked()
            }
            is TermsOfUseAction.Declined,
            TermsOfUseAction.DismissTerms -> {
            }
        }
    }
}
