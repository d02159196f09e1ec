package com.soldavo.android.ui.activity

import android.view.View
import com.soldavo.android.R
import com.soldavo.android.start.Device
import com.soldavo.android.ui.fragment.signedInAtHome
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the launcher, signed in as the stand-in's reader: the Music kind page with
 * its rows and its static promo, and Search's advanced search by people, by a title word and with
 * every field empty.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AdvancedSearchJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @After fun koin() = stopKoin()

    private lateinit var device: Device

    /** Waits until the screen shows all of [texts]. */
    private fun shows(vararg texts: String) {
        val shown = device.settle { device.texts().containsAll(texts.toList()) }
        assertTrue("${texts.toList()} on ${device.texts()}", shown)
    }

    /** Home → Search → Advanced search, once its choices have loaded. */
    private fun advancedSearch() {
        device = signedInAtHome()
        device.click(device.view<View>(R.id.search)!!)
        assertTrue(device.click("Advanced search"))
        shows("Advanced search", "All formats", "All titles")
    }

    private fun search(hint: String, text: String) {
        device.type(device.field(hint)!!, text)
        device.click("Search")
    }

    @Test fun job9MusicKindPage() {
        device = signedInAtHome()
        device.click("Music")
        shows("Songs for Low Ceilings", "Static Orchard")
        assertTrue(device.texts().toString(), device.settle { device.scrollTo("Folk for rainy days") })
        device.picture("music-kind-page")
    }

    @Test fun job13AdvancedSearchByPeople() {
        advancedSearch()
        device.picture("advanced-search")
        search("Author, artist, narrator or actor", "Tobin Ashgrove")
        shows("Tobin Ashgrove", "Orbit of Paper Moons", "Quiet Engines")
        assertFalse(device.texts().toString(), "The Lighthouse Ledger" in device.texts())
    }

    @Test fun job13AdvancedSearchByTitleWord() {
        advancedSearch()
        search("Words in the title", "orchard")
        shows("orchard", "Static Orchard")
        assertFalse(device.texts().toString(), "Songs for Low Ceilings" in device.texts())
    }

    /** Nothing typed or picked: the search asks for no criterion and lists the catalog under "Search results". */
    @Test fun job13AdvancedSearchWithEveryFieldEmpty() {
        advancedSearch()
        device.click("Search")
        shows("Search results", "The Lighthouse Ledger", "The Long Crossing", "Skyward Patrol")
    }
}
