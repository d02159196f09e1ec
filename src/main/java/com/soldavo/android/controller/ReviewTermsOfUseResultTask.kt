/*
 * Turns a terms-of-use review result into a call on the controller's callback, run in the scope of
 * impl. A playback display passes contentId, termsDoc and trackIndex on, and a failure shows the
 * generic error string. Declined and DismissTerms produce no call, and when callback is null
 * nothing happens for any result.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.TermsOfUseAction
import com.soldavo.android.feature.termsofuse.TermsOfUseAction.AccountLocked
import com.soldavo.android.feature.termsofuse.TermsOfUseAction.AlreadyAccepted
import com.soldavo.android.feature.termsofuse.TermsOfUseAction.Declined
import com.soldavo.android.feature.termsofuse.TermsOfUseAction.DismissTerms
import com.soldavo.android.feature.termsofuse.TermsOfUseAction.DisplayTermsForPlayback
import com.soldavo.android.feature.termsofuse.TermsOfUseAction.Failure

class ReviewTermsOfUseResultTask(
        private val result: TermsOfUseAction,
        private val impl: BrowseSeriesControllerImpl,
        private val contentId: Long,
        private val termsDoc: WebContent,
        private val trackIndex: Int) {

    fun run() {
        with(impl) {
            when (result) {
                is DisplayTermsForPlayback -> {
                    callback?.onDisplayTermsOfUse(contentId, termsDoc, trackIndex)
                }
                is AlreadyAccepted -> {
                    callback?.onTermsOfUseAlreadyAccepted()
                }
                is Failure -> {
                    callback?.onFailure(Framework.getString(R.string.generic_error), false)
                }
                is AccountLocked -> { callback?.onUserAccountLocked()
                }
                is Declined,
                DismissTerms -> { /* ignore */ }
            }
        }
    }
}
