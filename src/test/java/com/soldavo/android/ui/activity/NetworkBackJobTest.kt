package com.soldavo.android.ui.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.dao.SplashConfigDao
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.util.syncPlayableContents
import com.soldavo.stubserver.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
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

/**
 * Once the network comes back: the position of a movie played offline reaches the
 * server, and the library's splash image, which the launch could not fetch offline, is cached.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NetworkBackJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test fun networkBackSendsOfflineActivityAndCachesTheSplashImage() {
        // the user let the app keep files (asked on devices before scoped storage)
        shadowOf(Framework.applicationContext as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val device = Device().install()
        runBlocking {
            AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false)
            val user = Framework.instance.user
            Framework.instance.webService.borrowContentForUser(401, user.patronId, user.userId)
            syncPlayableContents()
        }
        device.open(Intent(device.app, HomeActivity::class.java))
        assertTrue(device.settle { device.view("Settings") != null })
        device.network(false)
        assertTrue(device.settle { device.top is OfflineActivity })
        // the player keeps the position of a movie watched offline
        Framework.instance.playbackPositionDataService.save(PlaybackPosition().apply { contentId = 401; seconds = 42 }, true)

        device.network(true)
        assertTrue(device.settle { device.top is HomeActivity })
        assertTrue(device.settle { position401().contains("\"seconds\":42") })

        // each network change retries, and a later run writes the same file again
        assertTrue(device.settle { SplashConfigDao().fetchSplashConfig().run { isImageCached && File(localImageUrl!!).length() > 0 } })
        assertEquals("Welcome to Riverbend", SplashConfigDao().fetchSplashConfig().displayText)
    }

    private fun position401(): String {
        val c = URL(StubServer.baseUrl() + "/play/playback-positions/401").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + Framework.instance.user.authToken)
        return if (c.responseCode == 200) c.inputStream.bufferedReader().readText() else ""
    }
}
