package com.soldavo.android.ui.activity.leanback

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The TV launcher reads the TV-rewrite feature flag off the main thread and, with the
 * flag at its default (off) and nobody signed in, starts the Leanback splash screen and finishes.
 */
@RunWith(RobolectricTestRunner::class)
class LeanbackLauncherActivityTest {

    @Test
    fun defaultFlagOpensLeanbackSplashScreen() {
        val activity = Robolectric.buildActivity(LeanbackLauncherActivity::class.java).setup().get()

        // The flag is read on an IO thread; its answer comes back to the main looper.
        var started: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
            if (started == null) Thread.sleep(20)
        }

        assertEquals(LeanbackSplashScreenActivity::class.java.name, started?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
