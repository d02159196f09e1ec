/*
 * Each test starts from home(), which makes the device a television, signs patron 1001 in through
 * the app's own authentication, launches through TvJobs and waits for the Movies header. page()
 * presses D-pad down the number of times given (3 for Movies, 4 for Television, 6 for Music),
 * checks the header, then moves right into its rows. The tests then click through details, the
 * players, search, the more-titles grid, back handling and problem reports. They check the top
 * activity's class, visible texts and, for a loan, the server's own answer.
 */
package com.soldavo.android.ui.activity.leanback

import android.content.Intent
import android.view.KeyEvent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.BrowseSupportFragment
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.leanback.MoreTitlesSpec
import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.start.RealMediaController
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The Leanback screens, each from the TV launcher with patron 1001 signed in: a browse
 * page and its titles, the "more titles" grid, search from the search orb, a title's details,
 * borrowing and playing it, a series' episodes and reporting a problem from the details.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LeanbackHomeJobTest {
    companion object {
        /**
         * This synopsis marks The Long Crossing's details page as loaded in the search,
         * more-titles and report tests.
         */
        const val SYNOPSIS = "Two strangers share a ferry and a secret."
        /**
         * The stub server starts once before the class and stops once after it.
         */
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    /**
     * stopKoin clears Koin's global context so the next test's launch starts without one.
     */
    @After fun after() { stopKoin() }

    private fun home(): Device {
        // The device is switched to television before sign-in and launch.
        val device = Device().install().television()
        // The result of the sign-in is not checked here; the wait below fails if home does not
        // open.
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        TvJobs.launch(device)
        // Fifteen seconds allows for the first home load, and the Movies header showing means the
        // headers have arrived.
        assertTrue(device.settle(15_000) { device.top is LeanbackHomeActivity && device.texts().contains("Movies") })
        return device
    }

    /** Moves down the headers to [header] and into its page, whose cards then show their titles. */
    private fun page(device: Device, header: String, downs: Int) {
        // Each press moves one header down, and the check expects the chosen header to be the last
        // text read.
        repeat(downs) { device.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(device.settle { device.texts().last() == header })
        // The two-second pause lets the focused header's page load before DPAD_RIGHT moves into
        // its rows; the one second after it lets the cards show their titles.
        device.settle(2_000)
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        device.settle(1_000)
    }

    @Test
    fun browseAMovieBorrowItAndPlayIt() {
        val device = home()
        page(device, "Movies", 3)
        // Popular is a row on the Movies page, and The Long Crossing is one of its cards.
        assertTrue(device.texts().containsAll(listOf("Popular", "The Long Crossing")))
        device.click("The Long Crossing")
        assertTrue(device.settle { device.top is LeanbackTitleDetailsActivity && device.texts().contains("Borrow") })
        device.picture("tv-details")

        device.click("Borrow")
        // Play appearing marks the loan as made.
        assertTrue(device.settle { device.texts().contains("Play") })
        val token = Framework.instance.user.authToken
        // TvJobs.phone returns a pair whose second part is the response body; user 1001's borrowed
        // titles must include the film.
        assertTrue(TvJobs.phone("GET", "/core/users/1001/borrowed-titles", token).second.contains("The Long Crossing"))

        device.click("Play")
        assertTrue(device.settle { device.top is LeanbackVideoPlayerActivity })
        // The player receives the film as a serialized DashPlaybackData in EXTRA_VIDEO_PLAYBACK;
        // its title and a non-empty media key are checked.
        val playback = device.top!!.intent.getSerializableExtra("EXTRA_VIDEO_PLAYBACK") as DashPlaybackData
        assertEquals("The Long Crossing", playback.title)
        assertTrue(playback.mediaKey.isNotEmpty())
    }

    @Test
    @Config(shadows = [RealMediaController::class])
    fun browseAnAlbumBorrowItAndPlayItsTracks() {
        val device = home()
        page(device, "Music", 6)
        device.click("Songs for Low Ceilings")
        assertTrue(device.settle { device.top is LeanbackTitleDetailsActivity && device.texts().contains("Borrow") })
        device.click("Borrow")
        device.click("Play")
        assertTrue(device.settle { device.top is LeanbackAudioPlayerActivity })
        // the album's tracks are listed under the controls, each row showing its title
        assertTrue(device.settle { device.view<TextView>(androidx.leanback.R.id.mediaItemName)?.text == "Attic Light" })
        // Attic Light is expected as the name in a track row.
        device.picture("tv-music-player")
    }

    @Test
    fun backFromTheRowsShowsTheHeadersAndBackOnTheHeadersKeepsHomeRunning() {
        val device = home()
        page(device, "Movies", 3)
        val activity = device.top as FragmentActivity
        // The BrowseSupportFragment is looked up among the activity's fragments to read whether
        // its headers are showing.
        val browse = activity.supportFragmentManager.fragments.first { it is BrowseSupportFragment } as BrowseSupportFragment
        // After page() the focus is in the rows, so the headers are hidden.
        assertFalse(browse.isShowingHeaders)
        // Back is sent as a down and an up key event straight to the activity, then given a second
        // to settle.
        val back = {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            device.settle(1_000)
        }
        back()
        assertTrue(browse.isShowingHeaders)
        // A second back, pressed on the headers, must leave home running rather than finishing it.
        back()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun searchFromTheSearchOrb() {
        val device = home()
        // The app's R is written out in full because leanback's R is also used in this file.
        device.click(device.view(com.soldavo.android.R.id.title_orb)!!)
        assertTrue(device.settle { device.top is LeanbackSearchActivity })
        device.type(androidx.leanback.R.id.lb_search_text_editor, "long")
        assertTrue(device.settle { device.texts().contains("The Long Crossing") })
        // the row is notified as changed right after it is added; its card is rebound before a press lands on it
        device.settle(2_000)
        // The two-second settle above lets the card be rebound before it is pressed.
        device.click("The Long Crossing")
        assertTrue(device.settle { device.top is LeanbackTitleDetailsActivity && device.texts().contains(SYNOPSIS) })
    }

    @Test
    fun moreTitlesOfAPopularRow() {
        val device = home()
        // The enabled kinds come straight from the web service, and the unchecked cast reads out
        // their list.
        @Suppress("UNCHECKED_CAST")
        val kinds = (Framework.instance.webService.getEnabledKinds() as OkWithDataResponse<List<Kind>>).data
        val movies = kinds.first { it.plural == "Movies" }
        // what the row's "see more" card hands on when clicked (MoreItemAction)
        device.open(Intent(device.app, LeanbackMoreTitlesActivity::class.java)
            .putExtra(LeanbackMoreTitlesActivity.EXTRA_MORE, SeeMoreTitle(MoreTitlesSpec.Popular(movies, Audience.ALL))))
        // If The Long Crossing never shows within 15 seconds, the message names the top activity
        // and its texts.
        assertTrue("${device.top} ${device.texts()}", device.settle(15_000) { device.texts().contains("The Long Crossing") })
        device.click("The Long Crossing")
        assertTrue(device.settle { device.top is LeanbackTitleDetailsActivity && device.texts().contains(SYNOPSIS) })
    }

    @Test
    fun seriesDetailsShowTheirEpisodes() {
        val device = home()
        page(device, "Television", 4)
        device.click("Field Notes")
        assertTrue("${device.top} ${device.texts()}", device.settle { device.top is LeanbackTitleDetailsActivity && device.texts().contains("Episodes") })
        // Episodes opens the series' episode list, where Lichen must appear.
        device.click("Episodes")
        assertTrue("${device.texts()}", device.settle { device.texts().contains("Lichen") })
    }

    @Test
    fun reportAProblemFromTheDetails() {
        val device = home()
        page(device, "Movies", 3)
        device.click("The Long Crossing")
        assertTrue(device.settle { device.top is LeanbackTitleDetailsActivity && device.texts().contains(SYNOPSIS) })
        // There are up to six presses, each made only while Report a problem is not yet among the
        // texts, so the action is scrolled into view without going past it.
        repeat(6) { if (!device.texts().contains("Report a problem")) device.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        device.click("Report a problem")
        assertTrue(device.settle { device.top is LeanbackReportErrorActivity && device.texts().contains("Select a problem") })
        device.click("Select a problem")
        assertTrue(device.settle { device.view("Video froze") != null })
        device.click("Video froze")
        // Submit is waited on until it becomes enabled after a problem is chosen.
        assertTrue(device.settle { device.view("Submit")?.isEnabled == true })
        device.click("Submit")
        // The thanks toast shows the report was sent; the details screen must then be back on top.
        assertTrue(device.settle { ShadowToast.getTextOfLatestToast() == "Thanks! Your report has been sent." })
        assertTrue(device.settle { device.top is LeanbackTitleDetailsActivity })
    }
}
