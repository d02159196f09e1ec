package com.soldavo.android.ui.activity.leanback

import android.content.Intent
import com.soldavo.android.compose.tv.ComposeTVActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.soldavo.android.service.Framework

/**
 * Finishes the launcher after starting either screen, so Back from that screen does not return
 * here.
 */
internal suspend fun LeanbackLauncherActivity.openFirstScreen() {

    // Feature flag choosing the Compose TV UI; any failure falls back to the Leanback UI.
    val composeTVEnabled = withContext(context = Dispatchers.IO) {
        val featureFlagService = Framework.instance.featureFlagService
        // A client that throws gives false, as does the default when the flag is unknown.
        try {
            featureFlagService.client.boolVariation("release-android-tv-rewrite", false)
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
