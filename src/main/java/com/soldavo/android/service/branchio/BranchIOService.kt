package com.soldavo.android.service.branchio

import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.service.CustomDeeplinkLookUpService
import com.soldavo.android.service.DeepLinkingAnalyticsService
import com.soldavo.android.service.MarketingAnalyticsService
import io.branch.referral.Branch
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

/**
 * The Branch.io side of the app: marketing and registration events, and the deep link behind a
 * Branch app link. Events go through the Branch session of the app; with no session they are
 * dropped by Branch.
 */
class BranchIOService : DeepLinkingAnalyticsService, CustomDeeplinkLookUpService, MarketingAnalyticsService {

    override fun logStartRegistration() {
        BranchEvent("start_registration").logEvent(App.getInstance())
    }

    override fun logCompleteRegistration() {
        BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION).logEvent(App.getInstance())
    }

    override fun logContentBorrowed() {
        BranchEvent("content_borrowed").logEvent(App.getInstance())
    }

    override fun logCompleteStream(contentId: Long, kindName: KindName) {
        BranchEvent("complete_stream")
            .addCustomDataProperty("content_id", contentId.toString())
            .addCustomDataProperty("kind", kindName.name)
            .logEvent(App.getInstance())
    }

    override fun isCustomLink(link: String?): Boolean =
        link != null && (link.contains("brand.app.example", ignoreCase = true) ||
            link.contains("brand.test-app.example", ignoreCase = true))

    /**
     * Blocks until Branch has the parameters of the link that opened the app, then returns its
     * deep-link path, or null when there is none.
     */
    override fun fetchDeepLinkFromCustomLink(link: String): String? =
        Branch.getInstance()?.latestReferringParamsSync?.optString("\$deeplink_path")?.takeIf { it.isNotEmpty() }
}
