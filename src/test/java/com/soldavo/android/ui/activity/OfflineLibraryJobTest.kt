/*
 * Signs in, opens home and cuts the network twice. First the offline screen must report no
 * downloaded titles. Then, after the network returns and movie 401 is borrowed and synced, it must
 * report one title, The Long Crossing, with a Try again action. Home must be back on top before
 * the borrow, so the second offline screen starts anew.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.util.syncPlayableContents
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The network goes away while the home screen shows, and the offline library opens: first
 * with nothing on the device, then with a movie borrowed in between (its playback never started,
 * so no position is stored).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class OfflineLibraryJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test fun networkGoneOpensTheOfflineLibrary() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        device.open(Intent(device.app, HomeActivity::class.java))
        // Settings showing is taken as home having loaded before the network is cut.
        assertTrue(device.settle { device.view("Settings") != null })

        device.network(false)
        assertTrue(device.texts().toString(), device.settle { device.top is OfflineActivity && device.texts().contains("You're offline and have no downloaded titles.") })
        device.network(true)
        assertTrue(device.settle { device.top is HomeActivity })

        // The borrow and syncPlayableContents run in one blocking scope, so both have finished
        // before the network is cut again.
        runBlocking {
            val user = Framework.instance.user
            Framework.instance.webService.borrowContentForUser(401, user.patronId, user.userId)
            syncPlayableContents()
        }
        device.network(false)
        // The message lists the shown texts if the one-title screen never appears.
        assertTrue(device.texts().toString(), device.settle { device.top is OfflineActivity && device.texts().containsAll(listOf("You're offline. You have 1 downloaded title.", "The Long Crossing", "Try again")) })
        device.picture("offline-library")
    }
}
