package com.soldavo.android.controller.titledetails

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import coil.request.RequestService

/**
 * All work happens in the single invoke() call, and content reaches it only through the
 * RequestService argument.
 */
suspend fun TitleDetailsControllerImpl.acceptTermsAndPlayContentCoroutine(termsDoc: WebContent, content: Content) {
    BoundsRule(
        termsOfUseRepository,
        termsDoc,
        businessAnalyticsService,
        RequestService(26, this, content)
    ).invoke()
}
