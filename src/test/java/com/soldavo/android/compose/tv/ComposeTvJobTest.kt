/*
 * Runs the whole Compose TV journey on a simulated television: the welcome screen, then a
 * device-code sign-in that a phone-side call to the local server completes, then the home rows, a
 * title's details, a borrow and playback. The six-digit code is read off the screen and linked
 * with a phone token for the same patron, and the TV's wait ends once that link is made. The same
 * token then checks on the server that the borrow took place. Finally, the player's launch intent
 * is checked for the right title.
 */
package com.soldavo.android.compose.tv

import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.activity.leanback.LeanbackTitleDetailsActivity
import com.soldavo.android.ui.activity.leanback.LeanbackVideoPlayerActivity
import com.soldavo.android.ui.activity.leanback.TvJobs
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The Compose TV screens (release-android-tv-rewrite on): from the TV launcher,
 * the welcome screen, sign-in with the code linked on the phone, the home rows, a title's details,
 * borrowing it and playing it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ComposeTvJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() {
            System.setProperty("soldavo.flags", "release-android-tv-rewrite=true")
            Device.startServer()
        }
        @JvmStatic @AfterClass fun stop() {
            Device.stopServer()
            System.clearProperty("soldavo.flags")
        }
    }

    @Test
    fun signInBrowseTheHomeRowsBorrowAndPlay() {
        val device = Device().install().television()
        TvJobs.launch(device)
        assertTrue(device.settle { device.top is ComposeTVActivity && device.texts().contains("Welcome to Soldavo") })
        device.picture("compose-tv-welcome")
        device.click("Sign in")
        // The code is found only by its shape: the whole text must be exactly six digits, so
        // 482913 matches while a seven-digit string or "Code 482913" does not.
        assertTrue(device.settle { device.texts().any { it.matches(Regex("\\d{6}")) } })
        val code = device.texts().first { it.matches(Regex("\\d{6}")) }

        val token = TvJobs.phoneToken("1111222233334444", "1234")
        // The pair's first value is compared with the 204 status of the link request. The
        // borrowed-titles check below reads the body from second.
        assertEquals(204, TvJobs.phone("PUT", "/core/link/$code", token).first)
        assertTrue(device.settle(15_000) { device.texts().containsAll(listOf("Recommended for you", "The Long Crossing")) })
        assertEquals("1001", Framework.instance.user.userId)
        device.picture("compose-tv-home")

        device.click("The Long Crossing")
        assertTrue(device.settle { device.top is LeanbackTitleDetailsActivity && device.texts().contains("Borrow") })
        device.click("Borrow")
        assertTrue(device.settle { device.texts().contains("Play") })
        // Reads the borrowed list from the server with the phone token, so the borrow is confirmed
        // on the server and not only by the button turning to Play.
        assertTrue(TvJobs.phone("GET", "/core/users/1001/borrowed-titles", token).second.contains("The Long Crossing"))
        device.click("Play")
        assertTrue(device.settle { device.top is LeanbackVideoPlayerActivity })
        // The title comes from the launch intent's serialized DashPlaybackData extra. The cast
        // throws, failing the test, if that extra holds another type.
        val playback = device.top!!.intent.getSerializableExtra("EXTRA_VIDEO_PLAYBACK") as DashPlaybackData
        assertEquals("The Long Crossing", playback.title)
    }
}
