package com.soldavo.android.ui.activity

import android.content.Intent
import android.media.MediaMetadata
import android.media.session.PlaybackState
import android.view.View
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.start.RealMediaController
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager

/**
 * An audiobook (201): played as title details' Play does, the audio service plays it (the
 * host has no decoder for the stand-in's audio, so it runs on the player's clock) and the player
 * opens on it; pause, the chapter list, a speed and a sleep timer reach the service's media
 * session, and play resumes it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [RealMediaController::class])
class AudiobookPlayerJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun playPauseChaptersSpeedAndSleepTimer() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        assertTrue(device.settle { runBlocking { Framework.instance.isNetworkAvailable() } })
        val user = Framework.instance.user
        assertTrue(Framework.instance.webService.borrowContentForUser(201, user.patronId, user.userId) is OkWithDataResponse<*>)
        val manager = PlaybackManagerFactory.createPlaybackManager()
        manager.registerPlaybackCallback(object : DefaultPlaybackManagerCallback() {
            override fun onIntentToStartPlayback(intent: Intent) {
                manager.unregisterPlaybackCallback()
                device.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
        manager.playContentWithId(201)

        assertTrue(device.settle(20_000) { device.top is AudiobookPlayerActivity })
        // the player's light text shows on its own dark background until the cover's palette paints one
        assertTrue(device.view<View>(R.id.bg)!!.background != null)
        device.picture("audiobook-player-start")
        val session = device.mediaSessions.sessions.last()
        assertEquals(PlaybackState.STATE_PLAYING, session.state?.state)
        assertEquals("The Lighthouse Ledger", session.metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM))

        // the service's wake lock keeps the CPU awake while playing and is let go on pause
        val wakeLock = ShadowPowerManager.getLatestWakeLock()!!
        assertTrue(device.settle { wakeLock.isHeld })
        device.click(device.view<View>(R.id.play)!!)
        assertTrue(device.settle { session.state?.state == PlaybackState.STATE_PAUSED })
        assertTrue(device.settle { !wakeLock.isHeld })

        device.click("Chapter list")
        assertTrue(device.settle { device.view("Opening") != null && device.view("The Ledger") != null })
        device.picture("audiobook-chapters")
        device.back()

        device.click("Playback speed")
        assertTrue(device.settle { device.view("1.5x") != null })
        device.click("1.5x")
        assertTrue(device.settle { session.state?.playbackSpeed == 1.5f })
        device.back()

        device.click("Sleep timer")
        assertTrue(device.settle { device.view("5 minutes") != null })
        device.click("5 minutes")
        assertTrue(device.settle { session.extras?.getInt("MEDIA_SESSION_EXTRA_SLEEP_TIMER_VALUE_SECONDS") == 300 })
        device.back()

        device.picture("audiobook-player")
        device.click(device.view<View>(R.id.play)!!)
        assertTrue(device.settle { session.state?.state == PlaybackState.STATE_PLAYING })
    }
}
