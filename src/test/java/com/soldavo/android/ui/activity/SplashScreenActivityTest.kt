package com.soldavo.android.ui.activity

import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The phone launch: the launcher's splash screen waits for its two gates (the app-link
 * lookup and the splash timeout), then opens the home screen, which sends a visitor who hasn't
 * signed in to the welcome screen.
 */
@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    @After fun koin() = stopKoin()

    @Test
    fun launchOpensHomeWhichWelcomesAVisitor() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(splash).nextStartedActivity
        }
        assertEquals(HomeActivity::class.java.name, next?.component?.className)

        // onCreate finishes at once; a device skips the later lifecycle steps of a finished activity
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).create().get()
        assertEquals(true, home.isFinishing)
        assertEquals(WelcomeActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
    }

    @Test
    fun visitorLaunchOpensHomeOnce() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val started = mutableListOf<String?>()
        // past the 5 s app-link timer, so both gates have opened after the first completion
        val deadline = System.currentTimeMillis() + 7_000
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(splash).nextStartedActivity?.let { started += it.component?.className }
        }
        assertEquals(listOf(HomeActivity::class.java.name), started)
    }
}
