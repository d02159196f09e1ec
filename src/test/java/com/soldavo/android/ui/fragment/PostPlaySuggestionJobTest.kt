package com.soldavo.android.ui.fragment

import android.media.session.PlaybackState
import android.os.Looper
import android.view.View
import com.soldavo.android.R
import com.soldavo.android.start.Device
import com.soldavo.android.start.RealMediaController
import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.widget.SimpleRatingBar
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Post-play: the reader borrows the audiobook Quiet Engines (70 s), plays it and listens
 * past the app's own trigger (a minute in, for a title this short), which stores the post-play
 * record; back on the title's details the post-play suggestion shows (the stand-in suggests The
 * Lighthouse Ledger), and the reader rates the audiobook four stars.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [RealMediaController::class])
class PostPlaySuggestionJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun suggestionAndRatingAfterListening() {
        val device = signedInAtHome()
        device.openLink("title/202", "Quiet Engines")
        assertTrue(device.clickForDialog("Borrow"))
        assertTrue(device.click("Borrow"))
        assertTrue(device.click("Play"))
        assertTrue(device.texts().toString(), device.settle(20_000) {
            device.top is AudiobookPlayerActivity && device.mediaSessions.sessions.lastOrNull()?.state?.state == PlaybackState.STATE_PLAYING
        })

        // a minute of listening, what the trigger waits for: the looper's clock (which the player's
        // clock follows) moves on a second at a time, without a real minute passing
        repeat(61) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            device.step()
        }
        device.back()
        // the post-play screen over the title's details, with the stand-in's suggestion
        fun postPlay() = device.view<View>(R.id.post_play_suggestion_container)
        assertTrue(device.texts().toString(), device.settle(20_000) {
            arrayListOf<View>().also { postPlay()?.findViewsWithText(it, "The Lighthouse Ledger", View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown && it.width > 0 }
        })
        device.picture("post-play")

        val stars = postPlay()!!.findViewById<SimpleRatingBar>(R.id.rating_bar)
        device.tap(stars, stars.width * 0.7f, stars.height / 2f)
        assertTrue(device.settle { standInTitle(202, "patronRating { stars }").optJSONObject("patronRating") != null })
        assertEquals(4, standInTitle(202, "patronRating { stars }").getJSONObject("patronRating").getInt("stars"))
    }
}
