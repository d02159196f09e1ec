/*
 * Two signed-in journeys toggle the favorite button on detail screens and check each toggle in the
 * server's favorites, read as JSON, and on the My shelf Favorites tab. The first test's order
 * matters: the title is favorited first so it can be opened from that tab, the author and series
 * pages are reached from the title, and the title is removed last so the final tab shows only the
 * author and series. The same favorite view id is clicked on title, artist, series and album
 * screens.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import com.soldavo.android.R
import com.soldavo.android.start.Device
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Favorites: from a title's details the reader favorites the title, then its author
 * (artist page) and its series (series page), finds them on the My-shelf Favorites tab, opens the
 * title from there and removes it from the favorites again; an album's heart (portrait) adds it and
 * takes it off again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FavoritesJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    /**
     * Stops Koin after each test so the next test's install starts without the previous container.
     */
    @After fun koin() = stopKoin()

    /**
     * Fetches the favorites from the server on every call and returns the array under kind, such
     * as "titles", "artists" or "series", so it can be polled inside settle.
     */
    private fun favorites(kind: String) = JSONObject(standIn("/core/v2/favorites")).getJSONArray(kind)

    /**
     * Clicks the view with id favorite and returns click's result, which the tests assert; the !!
     * fails the test when the screen has no such view.
     */
    private fun Device.favorite() = click(view<View>(R.id.favorite)!!)

    @Test
    fun favoriteATitleItsAuthorAndSeriesThenRemoveTheTitle() {
        val device = signedInAtHome()
        device.openLink("title/101", "Written by")
        assertTrue(device.favorite())
        // The server is polled until the toggle reaches it, and only then is the stored id
        // checked.
        assertTrue(device.settle { favorites("titles").length() == 1 })
        assertEquals(101, favorites("titles").getJSONObject(0).getInt("id"))

        assertTrue(device.click("My shelf"))
        assertTrue(device.settle { device.view("Favorites") != null })
        assertTrue(device.click("Favorites"))
        assertTrue(device.texts().toString(), device.settle { device.view("The Lighthouse Ledger") != null })
        // Opening the title from the tab returns to its details, where the author link is.
        assertTrue(device.click("The Lighthouse Ledger"))
        assertTrue(device.texts().toString(), device.settle { device.view("Written by") != null })

        assertTrue(device.click("Mara Quill"))
        // The artist page counts as loaded only once its description and its favorite button are
        // both there, so the tap lands on that page.
        assertTrue(device.texts().toString(), device.settle { device.view("Writes quiet mysteries set by the sea.") != null && device.view<View>(R.id.favorite) != null })
        assertTrue(device.favorite())
        assertTrue(device.settle { favorites("artists").length() == 1 })
        // back returns to the title's details, where the series line is.
        device.back()

        assertTrue(device.settle { device.view("Book 1 of The Harbor Files") != null })
        assertTrue(device.click("Book 1 of The Harbor Files"))
        assertTrue(device.texts().toString(), device.settle { device.view("A Tide of Small Lies") != null && device.view<View>(R.id.favorite) != null })
        assertTrue(device.favorite())
        assertTrue(device.settle { favorites("series").length() == 1 })
        assertEquals("The Harbor Files", favorites("series").getJSONObject(0).getString("name"))
        device.back()

        assertTrue(device.settle { device.view("Written by") != null })
        assertTrue(device.favorite())
        // A second tap on the title's button removes it: the list empties and the title's own
        // favorite flag turns false.
        assertTrue(device.settle { favorites("titles").length() == 0 })
        assertTrue(!standInTitle(101, "favorite").getBoolean("favorite"))

        assertTrue(device.click("My shelf"))
        assertTrue(device.settle { device.view("Favorites") != null })
        assertTrue(device.click("Favorites"))
        // The author and series stay while the removed title is gone.
        assertTrue(device.texts().toString(), device.settle { device.view("Mara Quill") != null && device.view("The Harbor Files") != null })
        assertTrue(device.texts().toString(), device.view("The Lighthouse Ledger") == null)
        device.picture("favorites")
    }

    @Test
    fun albumHeartAddsAndRemovesTheFavorite() {
        val device = signedInAtHome()
        device.openLink("title/302", "Static Orchard")
        assertTrue(device.settle { device.view<View>(R.id.favorite) != null })
        assertTrue(device.favorite())
        assertTrue(device.settle { favorites("titles").length() == 1 })
        assertEquals(302, favorites("titles").getJSONObject(0).getInt("id"))
        device.picture("album-favorite")
        // A second tap on the album's heart takes it off again.
        assertTrue(device.favorite())
        assertTrue(device.settle { favorites("titles").length() == 0 })
    }
}
