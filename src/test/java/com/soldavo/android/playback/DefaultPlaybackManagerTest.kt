package com.soldavo.android.playback

import android.content.Intent
import android.os.Looper
import com.soldavo.android.app.App
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.MediaType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.dash.getStreamingDashManifestUrl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.VideoPlayerActivity
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl
import com.soldavo.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 28 (watch a borrowed TV episode): the playback manager that the app's factory builds finds
 * the borrowed episode in the local store, gets through the geo check against the stand-in server
 * (its 403 refusal does not stop playback; only 401 and 412 do) and opens the phone video player
 * with the DASH playback data ("Show - Episode" title, the episode's media key, whose manifest is
 * [DASH]{mediaKey}/Manifest.mpd).
 */
@RunWith(RobolectricTestRunner::class)
class DefaultPlaybackManagerTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StubServer.start(0)
            System.setProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY, StubServer.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            StubServer.stop()
            System.clearProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY)
        }
    }

    @Test
    fun borrowedEpisodeOpensTheVideoPlayerWithItsManifest() {
        val app = RuntimeEnvironment.getApplication() as App
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        val framework = Framework.instance
        runBlocking { framework.networkManager.handleNetworkUpdate("test") }
        framework.playableContentDataStore.update(
            PlayableContent(
                501L, 5012L, 7L, KindName.TELEVISION, "mk-5012", "art-501", LicenseType.PPU, "Field Notes", "Lichen", "",
                900L, framework.user.patronId, 0L, 0L, MediaType.OTHER, 1800, false, false, false, false, false, 2020,
                emptyList(), emptyList()
            )
        )

        var started: Intent? = null
        var failure: String? = null
        val manager = PlaybackManagerFactory.createPlaybackManager()
        manager.registerPlaybackCallback(object : DefaultPlaybackManagerCallback() {
            override fun onIntentToStartPlayback(intent: Intent) { started = intent }
            override fun onPlaybackError(error: String) { failure = error }
        })
        manager.playContentWithId(5012L, false)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (started != null || failure != null) break
            Thread.sleep(50)
        }

        assertEquals(null, failure)
        assertEquals(VideoPlayerActivity::class.java.name, started!!.component!!.className)
        @Suppress("DEPRECATION")
        val data = started!!.getSerializableExtra("EXTRA_VIDEO_PLAYBACK") as DashPlaybackData
        assertNotNull(data)
        assertEquals(5012L, data.contentId)
        assertEquals("Field Notes - Lichen", data.title)
        assertEquals("900", data.circId)
        assertEquals(app.getDASHUrl() + "mk-5012/Manifest.mpd", getStreamingDashManifestUrl(data.mediaKey))
        assertEquals("/", app.getDASHUrl().takeLast(1))
    }
}
