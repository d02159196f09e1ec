package com.soldavo.android.ui.fragment

import com.soldavo.android.R
import com.soldavo.android.bean.PostPlayInfo
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.widget.SimpleRatingBar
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
 * Job 31, post-play: after the reader finished the first issue of a comic series (the reader
 * leaves its post-play record, as ComicDataSourceImpl does at the last page), the next screen
 * shows the post-play suggestion (the second issue) and the reader rates the issue four stars.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PostPlaySuggestionJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun suggestionAndRatingAfterTheLastPage() {
        val device = signedInAtHome()
        val user = Framework.instance.user
        Framework.instance.webService.borrowContentForUser(601, user.patronId, user.userId)
        val circId = standInTitle(601, "circulation { id }").getJSONObject("circulation").getLong("id")
        Framework.instance.postPlayInfoTableHelper.storePostPlayInfo(PostPlayInfo(titleId = 601, contentId = 601, circId = circId))

        assertTrue(device.click("My shelf"))
        assertTrue(device.texts().toString(), device.settle(20_000) { device.view("Skyward Patrol") != null && device.view<SimpleRatingBar>(R.id.rating_bar) != null })
        device.picture("post-play")

        val stars = device.view<SimpleRatingBar>(R.id.rating_bar)!!
        device.tap(stars, stars.width * 0.7f, stars.height / 2f)
        assertTrue(device.settle { standInTitle(601, "patronRating { stars }").optJSONObject("patronRating") != null })
        assertEquals(4, standInTitle(601, "patronRating { stars }").getJSONObject("patronRating").getInt("stars"))
    }
}
