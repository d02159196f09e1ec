package com.soldavo.android.controller

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.google.android.play.core.appupdate.zzu
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase

internal suspend fun BrowseMoreBingePassBundleControllerImpl.declineTermsOfUseFor(
    termsDoc: WebContent
) {
    // The rule object is built and invoked at once; nothing keeps a reference to it.
    BoundsRule(
        this.termsOfUseRepository,
        termsDoc,
        businessAnalyticsWebService,
        zzu(17, this) as DeclineTermsUseCase.CallBack
    )()
}
