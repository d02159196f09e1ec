/*
 * Builds a BoundsRule from the controller's terms-of-use repository, the given document, the
 * analytics service and an anonymous DeclineTermsUseCase.CallBack, then invokes it; each outcome
 * is relayed to the controller's optional callback.
 */
package com.soldavo.android.controller

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase

internal suspend fun BrowseMoreBingePassBundleControllerImpl.declineTermsOfUseFor(
    termsDoc: WebContent
) {
    BoundsRule(
        this.termsOfUseRepository,
        termsDoc,
        businessAnalyticsWebService,
        object : DeclineTermsUseCase.CallBack {
            override fun onUserDeclinedTerms() {
                callback?.hideTermsDialog()
            }

            // An already-accepted result first hides the dialog and then notifies the callback;
            // with a null callback both calls do nothing.
            override fun onTermsOfUseAlreadyAccepted() {
                callback?.hideTermsDialog()
                callback?.onTermsOfUseAlreadyAccepted()
            }

            override fun onError() {
                // On error the generic error string is sent with true as the second argument, and
                // the dialog is not hidden.
                callback?.onFailure(Framework.getString(R.string.generic_error), true)
            }
        }
    ).invoke()
}
