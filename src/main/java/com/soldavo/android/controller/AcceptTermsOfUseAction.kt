package com.soldavo.android.controller

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase

class AcceptTermsOfUseAction(
        private val impl: HomeControllerImpl,
        private val termsDoc: WebContent
) {
    /**
     * Builds a new use case on every call and suspends until its invoke returns. The controller
     * itself is the use case's callback.
     */
    suspend operator fun invoke() {
        // Terms use case built from the repository, the document, analytics and a controller callback
        BoundsRule(
                impl.termsOfUseRepository,
                termsDoc,
                impl.businessAnalytics,
                impl as AcceptTermsUseCase.CallBack
        ).invoke()
    }
}
