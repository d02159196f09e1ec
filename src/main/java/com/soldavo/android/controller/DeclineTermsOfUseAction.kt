package com.soldavo.android.controller

import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase

class DeclineTermsOfUseAction(
        private val impl: HomeControllerImpl,
        private val termsDoc: WebContent
) {
    /**
     * Same arguments as the accept action except the last. Both use the repository and analytics
     * of the same impl.
     */
    suspend operator fun invoke() {
        // Terms use case built from the repository, the document, analytics and a controller callback
        DeclineTermsUseCase(
                impl.termsOfUseRepository,
                termsDoc,
                impl.businessAnalytics,
                impl
        ).invoke()
    }
}
