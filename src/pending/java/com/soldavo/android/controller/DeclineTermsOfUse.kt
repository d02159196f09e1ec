package com.soldavo.android.controller

import androidx.compose.ui.node.DepthSortedSet
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.bean.WebContent

suspend fun BrowseSeriesControllerImpl.declineTermsOfUse(termsDoc: WebContent) {
    // Runs the step at once. The caller gets nothing back.
    BoundsRule(termsOfUseRepository, termsDoc, businessAnalyticsService, DepthSortedSet(18, this)).invoke()
}
