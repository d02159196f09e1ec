package com.soldavo.android.activity

import android.content.Intent
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.start.Device
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Casting: the cast remote control opens as the cast mini player's click opens it, builds
 * its screen and, on resume, asks the cast framework for the current cast session; with no Cast
 * device here there is none, and the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChromecastPlayerJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun withoutACastSessionTheRemoteControlCloses() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        val screen = device.open(Intent(device.app, ChromecastPlayerActivity::class.java))!!
        assertTrue(screen.isFinishing || screen.isDestroyed)
        assertTrue(device.settle { device.top == null })
    }
}
