package com.soldavo.android.ui.activity

import android.content.Intent
import android.view.View
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.ui.PlayerView
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.stubserver.StubServer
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

/**
 * An episode (5012 of 501): played as title details' Play does, the video player opens
 * under the show's and the episode's names, takes the playback session and loads the episode's
 * manifest from the stand-in's DASH base, with its controls showing. The host has no decoder for
 * the stand-in's media, so no track plays and the player closes at the end.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class VideoPlayerJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun episodeOpensWithItsTitleAndManifest() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        assertTrue(device.settle { runBlocking { Framework.instance.isNetworkAvailable() } })
        val user = Framework.instance.user
        assertTrue(Framework.instance.webService.borrowContentForUser(501, user.patronId, user.userId) is OkWithDataResponse<*>)
        val manager = PlaybackManagerFactory.createPlaybackManager()
        manager.registerPlaybackCallback(object : DefaultPlaybackManagerCallback() {
            override fun onIntentToStartPlayback(intent: Intent) {
                manager.unregisterPlaybackCallback()
                device.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
        manager.playContentWithId(5012)

        assertTrue(device.settle(20_000) { device.top is VideoPlayerActivity })
        val player = device.top!!.findViewById<PlayerView>(R.id.player_view)
        assertTrue(device.settle(20_000) { player.player?.currentManifest != null })
        // a tap on the picture shows the controls, and the action bar with them
        device.click(player)
        assertTrue(device.settle { device.view<View>(com.google.android.exoplayer2.ui.R.id.exo_controller) != null })
        assertEquals("Field Notes - Lichen", (device.top as VideoPlayerActivity).supportActionBar?.title)
        val manifest = player.player!!.currentManifest as DashManifest
        assertEquals(StubServer.baseUrl() + "/dash/m5012/Manifest.mpd", player.player!!.currentMediaItem?.localConfiguration?.uri.toString())
        assertEquals(1, manifest.periodCount)
        device.picture("video-player")

        assertTrue(device.settle(15_000) { device.top == null })
    }
}
