/*
 * Borrows album 301 through the web service, then plays it through a playback manager whose
 * callback launches the player. The callback unregisters itself at the first start intent and
 * starts that intent from the application context, which Android requires to carry
 * FLAG_ACTIVITY_NEW_TASK. The test then waits for MusicPlayerActivity on top and for three of the
 * album's track titles.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.start.RealMediaController
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * An album (301): played as title details' Play does, the audio service plays its tracks
 * and the music player opens with the album's track list from the service's queue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [RealMediaController::class])
class MusicPlayerJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun albumPlaysWithItsTrackList() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        // The borrow below runs only after the app reports the network available.
        assertTrue(device.settle { runBlocking { Framework.instance.isNetworkAvailable() } })
        val user = Framework.instance.user
        // Borrowing must return an OkWithDataResponse before playback is requested.
        assertTrue(Framework.instance.webService.borrowContentForUser(301, user.patronId, user.userId) is OkWithDataResponse<*>)
        val manager = PlaybackManagerFactory.createPlaybackManager()
        manager.registerPlaybackCallback(object : DefaultPlaybackManagerCallback() {
            override fun onIntentToStartPlayback(intent: Intent) {
                // Unregistering at once keeps later start intents from opening more player
                // screens.
                manager.unregisterPlaybackCallback()
                device.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
        // Only this call triggers the callback, so the player must come from it.
        manager.playContentWithId(301)

        assertTrue(device.settle(20_000) { device.top is MusicPlayerActivity })
        assertTrue(device.settle { listOf("Attic Light", "Stairwell", "Low Ceilings").all { device.view(it) != null } })
    }
}
