package com.soldavo.android.ui.appwidget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.PlaybackState
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.service.widget.AudioBookWidgetRemoteViewsService
import com.soldavo.android.start.Device
import com.soldavo.android.start.RealMediaController
import com.soldavo.android.util.syncPlayableContents
import com.soldavo.android.webservices.OkWithDataResponse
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
 * The home-screen widgets: placed, both say that nothing plays; the audiobook widget lists
 * the borrowed audiobook, and a tap on it plays it (through the app's headless check and its
 * queueing service): the widget shows it, and its play/pause pauses the player; once an album
 * plays, the music widget shows its track and its next button moves the player to the next track.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [RealMediaController::class])
class AppWidgetJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun widgetsShowWhatPlaysAndControlIt() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        assertTrue(device.settle { runBlocking { Framework.instance.isNetworkAvailable() } })
        val widgets = shadowOf(AppWidgetManager.getInstance(device.app))
        val audiobookWidget = widgets.createWidget(AudiobookPlayerAppWidgetProvider::class.java, R.layout.audiobook_player_widget)
        val musicWidget = widgets.createWidget(MusicPlayerAppWidgetProvider::class.java, R.layout.music_player_widget)
        device.settle(500)
        assertTrue(texts(widgets.getViewFor(audiobookWidget)).contains("Nothing playing"))
        assertTrue(texts(widgets.getViewFor(musicWidget)).contains("Nothing playing"))

        // the audiobook widget lists the borrowed audiobook, and a tap on it plays it
        borrow(201)
        val list = widgets.getViewFor(audiobookWidget).findViewById<AbsListView>(R.id.borrowed_titles)
        device.widgetList(list, Intent(device.app, AudioBookWidgetRemoteViewsService::class.java))
        assertEquals(listOf("The Lighthouse Ledger"), (0 until list.childCount).map { texts(list.getChildAt(it)).first() })
        device.click(list.getChildAt(0).findViewById<View>(R.id.notification_icon_container))
        assertTrue(device.settle(20_000) { widgets.getViewFor(audiobookWidget).findViewById<TextView>(R.id.notification_main_title).text == "The Lighthouse Ledger" })
        val audiobook = device.mediaSessions.sessions.last()
        widgets.getViewFor(audiobookWidget).findViewById<View>(R.id.widget_play_pause_button).performClick()
        assertTrue(device.settle { audiobook.state?.state == PlaybackState.STATE_PAUSED })

        play(device, 301)
        assertTrue(device.settle(20_000) { texts(widgets.getViewFor(musicWidget)).contains("Attic Light") })
        val music = device.mediaSessions.sessions.last()
        widgets.getViewFor(musicWidget).findViewById<View>(R.id.notification_play_pause_button).performClick()
        assertTrue(device.settle { music.state?.state == PlaybackState.STATE_PAUSED })
        widgets.getViewFor(musicWidget).findViewById<View>(R.id.notification_next_button).performClick()
        assertTrue(device.settle { music.metadata?.getString(MediaMetadata.METADATA_KEY_TITLE) == "Stairwell" })
        assertEquals(true, texts(widgets.getViewFor(musicWidget)).contains("Stairwell"))
    }

    /** Borrows the title, and the app syncs its borrowed titles, as after a borrow in title details. */
    private fun borrow(id: Long) {
        val user = Framework.instance.user
        assertTrue(Framework.instance.webService.borrowContentForUser(id, user.patronId, user.userId) is OkWithDataResponse<*>)
        runBlocking { syncPlayableContents() }
    }

    /** Borrows the title and plays it as title details' Play does. */
    private fun play(device: Device, id: Long) {
        borrow(id)
        val manager = PlaybackManagerFactory.createPlaybackManager()
        manager.registerPlaybackCallback(object : DefaultPlaybackManagerCallback() {
            override fun onIntentToStartPlayback(intent: Intent) {
                manager.unregisterPlaybackCallback()
                device.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
        manager.playContentWithId(id)
    }
}
