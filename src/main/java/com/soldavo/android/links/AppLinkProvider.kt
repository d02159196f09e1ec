package com.soldavo.android.links

import android.net.Uri
import com.soldavo.android.controller.SplashScreenControllerImpl
import io.branch.referral.BranchError
import org.json.JSONObject

/**
 * Receives the result of the Branch session that the splash screen opens, and passes the app link
 * it carries, or its absence, to the splash controller held in cache.
 */
class AppLinkProvider {

    @JvmField
    var cache: SplashScreenControllerImpl? = null

    /**
     * A missing parameter object or a blank canonical URL counts as no app link; error is not
     * looked at, since a failed session carries no URL either.
     */
    fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
        try {
            val canonicalUrl: String? = referringParams?.optString("\$canonical_url")
            if (canonicalUrl == null || canonicalUrl.isBlank()) {
                throw Exception()
            }
            cache?.onAppLink(Uri.parse(canonicalUrl))
        } catch (th: Throwable) {
            cache?.onNoAppLink()
        }
    }
}
