package com.soldavo.android.controller.titledetails

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase

/**
 * All work happens in the single invoke() call, and content reaches it only through the
 * AcceptTermsUseCase.CallBack argument: once the terms are accepted the dialog is dismissed and
 * content plays; a failure reports the generic error.
 */
suspend fun TitleDetailsControllerImpl.acceptTermsAndPlayContentCoroutine(termsDoc: WebContent, content: Content) {
    BoundsRule(
        termsOfUseRepository,
        termsDoc,
        businessAnalyticsService,
        object : AcceptTermsUseCase.CallBack {
            override fun onSuccessfullyAccepted() {
                callback?.dismissTermsDialog()
                playContent(content)
            }

            override fun onError() {
                callback?.onError(frameworkService.getString(R.string.generic_error), false)
            }
        }
    ).invoke()
}
