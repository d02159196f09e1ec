package com.soldavo.android.ui.activity.leanback

import com.soldavo.android.start.Device
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The TV sign-in's error path: started from the TV launcher with the network down, the sign-in screen's
 * dialog says so, and Retry closes it once the network is back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LeanbackNoInternetTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun withoutANetworkTheDialogSaysSoAndClosesOnceItIsBack() {
        val device = Device().install().television()
        // the media browser service the device created at install hears of the network first
        device.settle(1_500)
        device.network(false)
        TvJobs.launch(device)
        assertTrue(device.settle { device.texts().contains("Retry") })
        assertTrue(device.texts().contains("No internet connection. Please check your connection and try again."))
        assertTrue(device.top is LeanbackAuthenticationActivity && device.texts().contains("Welcome to Soldavo"))
        device.picture("tv-no-internet")

        device.click("Retry")
        device.settle(1_000)
        assertTrue("Retry keeps the dialog while the network is down", device.texts().contains("Retry"))

        device.network(true)
        device.settle(2_000)
        device.click("Retry")
        assertTrue(device.settle { !device.texts().contains("Retry") })
        assertFalse(device.texts().contains("No internet connection. Please check your connection and try again."))
    }
}
