package o.com.soldavo.android.ui.activity.leanback

import android.content.Intent
import com.soldavo.android.compose.tv.ComposeTVActivity
import com.soldavo.android.ui.activity.leanback.LeanbackLauncherActivity
import com.soldavo.android.ui.activity.leanback.LeanbackSplashScreenActivity
import com.launchdarkly.sdk.android.LDClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import o.com.soldavo.android.service.Framework

/**
 * Finishes the launcher after starting either screen, so Back from that screen does not return
 * here.
 */
internal suspend fun LeanbackLauncherActivity.openFirstScreen() {

    // Feature flag choosing the Compose TV UI; any failure falls back to the Leanback UI.
    val composeTVEnabled = withContext(context = Dispatchers.IO) {
        val featureFlagService = Framework.instance.featureFlagService
        // A client of another type throws on the cast and is caught. A null client or null result
        // gives false.
        try {
            (featureFlagService.weakMemoryCache as LDClient?)?.boolVariation("release-android-tv-rewrite") ?: false
        } catch (e: Throwable) {
            false
        }
    }

    if (composeTVEnabled) {
        startActivity(Intent(this, ComposeTVActivity::class.java))
    } else {
        startActivity(Intent(this, LeanbackSplashScreenActivity::class.java))
    }
    finish()
}
