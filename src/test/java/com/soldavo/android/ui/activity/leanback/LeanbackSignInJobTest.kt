package com.soldavo.android.ui.activity.leanback

import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A new user starts the app from the TV launcher and signs in with the code that the TV
 * shows, linked on the phone (PUT /core/link/{code} with the patron's token); a wrong code is
 * refused and leaves the TV waiting. No network dialog comes up on the way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LeanbackSignInJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun signInWithTheCodeLinkedOnThePhone() {
        val device = Device().install().television()
        TvJobs.launch(device)
        assertTrue(device.settle { device.texts().contains("Welcome to Soldavo") })
        assertFalse("no network dialog", device.texts().contains("Retry"))

        // the remote's centre button on the page indicator moves on to the code
        device.click(device.view(androidx.leanback.R.id.page_indicator)!!)
        assertTrue(device.settle { device.texts().any { it.matches(Regex("\\d{6}")) } })
        val code = device.texts().first { it.matches(Regex("\\d{6}")) }
        device.picture("tv-sign-in")

        val token = TvJobs.phoneToken("1111222233334444", "1234")
        val wrong = String.format("%06d", (code.toInt() + 1) % 1_000_000)
        assertEquals(404, TvJobs.phone("PUT", "/core/link/$wrong", token).first)
        device.settle(4_500)
        assertTrue(device.top is LeanbackAuthenticationActivity && device.texts().contains(code))

        assertEquals(204, TvJobs.phone("PUT", "/core/link/$code", token).first)
        assertTrue(device.settle(15_000) { device.top is LeanbackHomeActivity && device.texts().contains("Movies") })
        device.settle(3_000)
        assertEquals("1001", Framework.instance.user.userId)
        assertEquals(1, device.started.count { it == LeanbackAuthenticationActivity::class.java.name })
        assertTrue(device.texts().contains("You have no borrowed titles."))
        device.picture("tv-home")
    }
}
