/*
 * Signs in once, then sends six web links one after another to the launcher's splash screen, each
 * as a VIEW intent with the path appended to a fixed host. For every link, follow waits for a home
 * screen newer than those already stacked to reach the top. It then waits until that home passes
 * the link's own check on its fragments, action bar title, WebView content or visible text, and
 * saves a picture. All links share one device and one session, so each follow starts from the
 * stack the previous one left.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.start.Device
import com.soldavo.android.ui.fragment.BrandedMyHooplaFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.DisplayPolicyFragment
import com.soldavo.android.ui.fragment.GenericBrowseFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Links: each link reaches the app as a tapped link does, at the launcher's splash
 * screen, which hands it to a new home screen; the home screen shows what the link names (a
 * kind's browse page, a tab of the shelf, a series, a genre under its name, a subject, the terms
 * of use).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DeepLinkJobTest {

    /**
     * The server is started once before any test of the class and stopped after the last one.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Device.startServer()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = Device.stopServer()
    }

    @Test
    fun linksOpenTheirScreens() {
        val device = Device().install()
        // A failed sign-in stops the test here rather than showing up later as a screen that never
        // appears.
        assertEquals(AuthenticationManager.Status.OK, runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }.status)
        device.settle(2_000)

        // Homes already on the stack are counted first, so the wait below needs one more
        // HomeActivity than before; otherwise a home left by the previous link would pass at once.
        // Example: after browse/ebook one home is stacked, so my/holds must raise the count to
        // two.
        fun follow(path: String, shown: (HomeActivity) -> Boolean) {
            val homes = device.stack.count { it.get() is HomeActivity }
            // setClass routes the link to SplashScreenActivity, so it enters where a tapped link
            // would rather than straight into HomeActivity.
            device.open(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mediaapp.example/$path")).setClass(device.app, SplashScreenActivity::class.java))
            // The failure messages carry the path plus the started activities or the shown texts,
            // naming the link and where it stalled.
            assertTrue(path + " " + device.started, device.settle(15_000) { device.top is HomeActivity && device.stack.count { it.get() is HomeActivity } > homes })
            val home = device.top as HomeActivity
            assertTrue(path + " " + device.texts(), device.settle { shown(home) })
            // Slashes become dashes in the picture name, so ebook/subject/FIC022000 is saved as
            // link-ebook-subject-FIC022000.
            device.picture("link-" + path.replace('/', '-'))
        }

        follow("browse/ebook") { "Popular flex eBooks" in device.texts() }
        // The holds tab sits in the shelf fragment's child manager, and it must be resumed, not
        // merely created.
        follow("my/holds") { home ->
            home.supportFragmentManager.fragments.filterIsInstance<BrandedMyHooplaFragment>()
                .any { shelf -> shelf.childFragmentManager.fragments.any { it is BrandedHoldsFragment && it.isResumed } }
        }
        follow("series/1") { home ->
            home.supportFragmentManager.fragments.any { it is BrowseSeriesFragment && it.isResumed } &&
                device.texts().containsAll(listOf("The Lighthouse Ledger", "A Tide of Small Lies"))
        }
        // The genre's name is checked as the action bar title rather than among the shown texts.
        follow("genre/5") { home -> home.supportActionBar?.title == "Folk" && "Songs for Low Ceilings" in device.texts() }
        follow("ebook/subject/FIC022000") { home ->
            home.supportFragmentManager.fragments.any { it is GenericBrowseFragment && it.isResumed } && "The Lighthouse Ledger" in device.texts()
        }
        // The policy text is read from the Robolectric shadow's last loadDataWithBaseURL call;
        // orEmpty makes a page that never loaded fail the contains check instead of throwing.
        follow("terms") { home ->
            home.supportFragmentManager.fragments.any { it is DisplayPolicyFragment && it.isResumed } &&
                shadowOf(home.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL?.data.orEmpty().contains("Terms of use")
        }
    }
}
