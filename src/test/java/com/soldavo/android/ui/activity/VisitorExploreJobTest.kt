/*
 * A single test walks a visitor through the app by driving a Device from the splash screen to the
 * welcome screen, then into home, search, a kind page, a title's details and finally sign-in. The
 * steps depend on one another because each begins on the screen the previous one left open. Each
 * wait asserts what settle returns for a condition. The companion runs the stub server once for
 * the class, and Koin's global context is cleared after the test.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A visitor explores from the launcher: Welcome's Explore opens home's rows under the login header
 * (nobody signed in), whose Login leads to sign-in; a kind page, a title's details and a search
 * answer against the stand-in server without a token.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class VisitorExploreJobTest {
    /**
     * startServer runs once before the class and stopServer once after it, so every test in the
     * class shares one server run.
     */
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    /**
     * stopKoin clears Koin's global context, so a later test in the same JVM starts without one.
     */
    @After fun koin() = stopKoin()

    @Test fun exploreAsAVisitor() {
        val device = Device().install()
        device.open(Intent(device.app, SplashScreenActivity::class.java))
        // Explore is tapped only when the welcome screen is on top and the service hub's network
        // manager reports a network; runBlocking lets the suspend check run inside the condition.
        assertTrue(device.settle { device.top is WelcomeActivity && runBlocking { Framework.instance.networkManager.isNetworkAvailable("") } })
        assertTrue(device.click("Explore"))
        // Home counts as open only when a row title and the visitor's Sign up both show, so the
        // picture below captures loaded rows.
        assertTrue(device.started.toString(), device.settle { device.top is HomeActivity && device.view("Start The Harbor Files") != null && device.view("Sign up") != null })
        device.picture("visitor-home")

        device.click(device.view<View>(R.id.search)!!)
        device.type(device.view<EditText>(R.id.toolbar_search_text)!!, "lighthouse", done = true)
        // A result title, its format and a filter count of zero must all be shown before the
        // search counts as answered.
        assertTrue(device.settle { device.texts().containsAll(listOf("The Lighthouse Ledger", "Audiobook", "Filter (0)")) })
        // Back leaves the search, and Home returns to the home tab before a kind is chosen.
        device.back()
        assertTrue(device.click("Home"))

        assertTrue(device.click("eBooks"))
        assertTrue(device.click("A Tide of Small Lies"))
        // Seeing the synopsis together with Sign up shows that the title's details loaded for
        // someone not signed in.
        assertTrue(device.settle { device.texts().containsAll(listOf("The keeper's sister returns with a story nobody believes.", "Sign up")) })
        device.picture("visitor-title")
        device.back()
        assertTrue(device.click("Login"))
        // If LoginActivity never comes to the top, device.started in the message lists the
        // activities that were started.
        assertTrue(device.started.toString(), device.settle { device.top is LoginActivity })
    }
}
