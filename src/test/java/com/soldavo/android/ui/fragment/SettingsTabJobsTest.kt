/*
 * Drives the home screen's Settings tab end to end against the stub server that the companion
 * starts once for the class. Each test first calls settingsTab, which installs a fresh Device,
 * signs the reader in through the app's own authentication code, opens HomeActivity, switches to
 * Settings and stores the Device in the shared lateinit field that tab and the tests then use.
 * Results are checked on screen and on the server side, either through the server helper or
 * through StubServer.received. Koin is stopped after every test.
 */
package com.soldavo.android.ui.fragment

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The Settings tab of the home screen, signed in as the stand-in's reader: settings
 * that stay set, recommendation genres, kids mode, linking a TV, help and its pages, feedback.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsTabJobsTest {
    /**
     * Started once before the first test and stopped after the last, so every test in the class
     * runs against the same server process.
     */
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    /**
     * Stops the global Koin context after every test, so no test's Koin instance outlives it.
     */
    @After fun koin() = stopKoin()

    /**
     * Only settingsTab sets this field; tab and the tests read it, so settingsTab must run first
     * in each test or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var device: Device

    /** Signed in, on the home screen, then on its Settings tab. */
    private fun settingsTab(): Device {
        device = Device().install()
        // runBlocking holds the test thread until the suspending sign-in returns, so HomeActivity
        // opens with the patron already signed in.
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        device.open(Intent(device.app, HomeActivity::class.java))
        // The Settings label must appear before tab is called, because tab dereferences the
        // R.id.settings view with !! and would throw if the home screen were not laid out yet.
        assertTrue(device.settle { device.view("Settings") != null })
        tab(R.id.settings)
        // The link_device row shows that the tab's content is on screen and not just its button;
        // linkATv clicks this row later.
        assertTrue(device.settle { device.view<View>(R.id.link_device) != null })
        return device
    }

    /**
     * Calls settle with 3_000 after the click and ignores its result, so a tab that has not
     * switched is caught only by the caller's next assertion.
     */
    private fun tab(id: Int) { device.click(device.view<View>(id)!!); device.settle(3_000) }

    /** A stand-in call with the signed-in patron's token, as the app makes it. */
    private fun server(method: String, path: String): String {
        // Joins StubServer.baseUrl and the path, as in GET /core/users/1001/favorites/genres, and
        // sends the bearer token the signed-in app holds, so the server answers for that patron.
        val c = URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer " + Framework.instance.user.authToken)
        // For status 400 and above it reads errorStream, because HttpURLConnection throws
        // IOException from inputStream on those codes; either way the body comes back as text and
        // not as an exception.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    private fun fragments(activity: FragmentActivity?): List<Fragment> {
        // Walks the fragment tree depth first, putting each fragment before all fragments of its
        // childFragmentManager; for A holding B, which holds C, the result is [A, B, C].
        fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(activity!!.supportFragmentManager.fragments)
    }

    @Test fun settingsStaySet() {
        settingsTab()
        device.picture("settings-tab")
        // The final assertion expects the switch to read checked after a trip to the Home tab and
        // back, so the single toggle must land on checked and survive leaving the tab.
        device.click(device.view<SwitchCompat>(R.id.wifi_downloads)!!)
        tab(R.id.home)
        tab(R.id.settings)
        assertTrue(device.settle { device.view<SwitchCompat>(R.id.wifi_downloads)?.isChecked == true })
    }

    @Test fun recommendationGenres() {
        settingsTab()
        device.click(device.view<View>(R.id.personalized_recommendations_label)!!)
        assertTrue(device.settle { device.view("Mystery") != null })
        device.click("OK")
        device.click("Mystery")
        // The failure message appends StubServer.received(), the server's log of requests, which
        // shows whether the favourite call was ever sent.
        assertTrue(device.texts().toString() + StubServer.received(), device.settle { device.texts().contains("Mystery added to your genres") })
        // Reads the favourites straight from the server; "[2]" means exactly one genre id, 2, is
        // stored after the tap on Mystery.
        assertEquals("[2]", server("GET", "/core/users/1001/favorites/genres").trim())
    }

    @Test fun kidsModeOnToKidsTitlesAndOff() {
        settingsTab()
        // Kids mode asks for confirmation, so the test waits for TURN ON to appear before tapping
        // it.
        device.click(device.view<View>(R.id.kids_mode)!!)
        assertTrue(device.settle { device.view("TURN ON") != null })
        device.click("TURN ON")
        tab(R.id.home)
        device.click("eBooks")
        assertTrue(device.settle { device.texts().contains("Pip and the Pocket Garden") })
        // Besides the on-screen titles, a resumed KidsModeBrowseKindFragment must be somewhere in
        // the activity's fragment tree, which fragments flattens.
        assertTrue(fragments(device.top as FragmentActivity).any { it is KidsModeBrowseKindFragment && it.isResumed })
        assertTrue("only titles for children", !device.texts().contains("The Lighthouse Ledger"))

        tab(R.id.settings)
        // Turning kids mode off is a single tap with no confirmation awaited; The Lighthouse
        // Ledger coming back on Home shows the full catalogue has returned.
        device.click("Turn off")
        tab(R.id.home)
        assertTrue(device.settle { device.texts().contains("The Lighthouse Ledger") })
    }

    @Test fun linkATv() {
        settingsTab()
        device.click(device.view<View>(R.id.link_device)!!)
        // the code that a TV shows, from the same server
        val code = JsonParser.parseString(URL(StubServer.baseUrl() + "/core/link").readText()).asJsonObject["rendezvousCode"].asString
        device.type(R.id.code_entry, code)
        device.click("Link")
        assertTrue(device.settle { device.texts().contains("Your TV is now linked to your account.") })
        // the TV's next poll gets a token
        assertTrue(URL(StubServer.baseUrl() + "/core/link/$code/token").readText().contains("authToken"))
    }

    @Test fun helpPagesTermsAndFeedback() {
        settingsTab()
        // Help is a menu item, so it is clicked through Robolectric's activity shadow rather than
        // by finding a view.
        shadowOf(device.top).clickMenuItem(R.id.help)
        assertTrue(device.settle { device.view("Acknowledgements") != null })
        device.picture("help")

        device.click("About")
        assertTrue(device.settle { device.view<WebView>(R.id.webview) != null })
        // The WebView can exist before it loads anything, hence the second settle on
        // lastLoadedUrl, Robolectric's record of the last loadUrl call; only the /en/about.html
        // ending is checked.
        assertTrue(device.settle { shadowOf(device.view<WebView>(R.id.webview)).lastLoadedUrl?.endsWith("/en/about.html") == true })
        device.back()

        device.click("Terms and conditions")
        // Terms are checked through lastLoadDataWithBaseURL, so this page is loaded as a data
        // string and not by URL; the safe call tolerates a WebView that is not there yet.
        assertTrue(device.settle { shadowOf(device.view<WebView>(R.id.webview))?.lastLoadDataWithBaseURL?.data?.contains("These are the terms of a stand-in server") == true })
        assertTrue(device.texts().contains("Terms and conditions"))
        device.back()

        device.click("Feedback")
        device.type(R.id.feedback, "The audiobook speed control is lovely.")
        device.click("Submit")
        assertTrue(device.texts().toString(), device.settle { device.texts().contains("Thanks for letting us know. We'll look into it.") })
        // Feedback goes to the same /core/patrons/errors endpoint as problem reports,
        // form-encoded, so spaces arrive as + and the issue type arrives as General Feedback.
        assertTrue(StubServer.received().toString(), device.settle { StubServer.received().any { it.contains("/core/patrons/errors") && it.contains("note=The+audiobook+speed+control+is+lovely.") && it.contains("issues=General+Feedback") } })
    }
}
