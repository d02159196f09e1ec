/*
 * Declines the terms of use by invoking a BoundsRule built from the terms repository, the given
 * document and analytics, and relays each DeclineTermsUseCase.CallBack outcome to the controller's
 * callback, which may be null.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.bean.WebContent

suspend fun BrowseSeriesControllerImpl.declineTermsOfUse(termsDoc: WebContent) {
    // Runs the step at once. The caller gets nothing back.
    BoundsRule(termsOfUseRepository, termsDoc, businessAnalyticsService, object : DeclineTermsUseCase.CallBack {
        override fun onTermsOfUseAlreadyAccepted() {
            callback?.hideTermsDialog()
            callback?.onTermsOfUseAlreadyAccepted()
        }

        override fun onUserDeclinedTerms() {
            // A decline reaches the UI only as a locked account.
            callback?.onUserAccountLocked()
        }

        override fun onError() {
            // The flag here is true, unlike the false passed by favoriteTitle.
            callback?.onFailure(Framework.getString(R.string.generic_error), true)
        }
    }).invoke()
}
