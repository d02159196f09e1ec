package com.soldavo.android.controller.titledetails

import androidx.leanback.graphics.BoundsRule
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import o.coil.request.RequestService

/**
 * All work happens in the single invoke() call, and content reaches it only through the
 * RequestService argument.
 */
suspend fun TitleDetailsControllerImpl.acceptTermsAndPlayContent(termsDoc: WebContent, content: Content) {
    BoundsRule(
        termsOfUseRepository,
        termsDoc,
        businessAnalyticsService,
        RequestService(26, this, content)
    ).invoke()
}
