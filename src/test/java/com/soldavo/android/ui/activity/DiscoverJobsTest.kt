/*
 * Signs in, opens the home screen and walks its discovery paths: rows and their More pages, a kind
 * page, genres, subjects and collections, title, author, series, publisher and imprint pages,
 * curated and free search, the chat assistant and favorites. Every test starts with home(), which
 * installs a new device and fills the shared device field that the helpers read. clickIn and find
 * locate a label inside the row of another label, so the right More is tapped when several rows
 * show one. Tests that turn on kids mode write the preference directly and switch it back in
 * finally blocks.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.controller.SearchControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.fragment.SearchFragment
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

/**
 * From the home screen, signed in as the stand-in's reader: home's rows, a kind page and
 * its More, genres and collections, publisher, imprint, series and artist, curated search, search,
 * and the chat assistant.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DiscoverJobsTest {
    /**
     * The server is started once for the whole class and stopped after its last test.
     */
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    /**
     * Koin is stopped after every test, so each test begins with no Koin context left from the one
     * before.
     */
    @After fun koin() = stopKoin()

    /**
     * Assigned only in home(); reading it before home() runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var device: Device

    /**
     * Sign-in's result is not asserted here; the wait for the marquee text is the only check that
     * home has loaded.
     */
    private fun home(): Device {
        device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        device.open(Intent(device.app, HomeActivity::class.java))
        assertTrue(device.settle { device.view("Start The Harbor Files") != null })
        return device
    }

    /** Clicks the view showing [b] in the row (an ancestor up to 4 levels up) that shows [a]. */
    private fun clickIn(a: String, b: String): Boolean {
        // Starts at the view showing a; if none shows it, row is null, nothing is found and false
        // is returned.
        var row: View? = device.view(a)
        // Each step widens the search by one ancestor, so the nearest enclosing row holding b
        // wins: a More beside Popular flex eBooks is found before the More of any other row, which
        // only a higher ancestor would contain.
        repeat(4) {
            row = row?.parent as? View
            val found = row?.let { find(it, b) }
            // Returns whatever device.click reports for the found view.
            if (found != null) return device.click(found)
        }
        return false
    }

    /**
     * Depth-first search in child order for a TextView whose trimmed text equals t exactly; the
     * first match wins.
     */
    private fun find(v: View, t: String): View? {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole and a hidden duplicate label cannot be picked.
        if (!v.isShown) return null
        if (v is TextView && v.text?.toString()?.trim() == t) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), t)?.let { return it }
        return null
    }

    /**
     * settle retries scrollTo until it succeeds; the failure message lists the texts on screen.
     */
    private fun see(text: String) = assertTrue("$text on ${device.texts()}", device.settle { device.scrollTo(text) })

    @Test fun job8Home() {
        home()
        assertTrue(device.texts().containsAll(listOf("Start The Harbor Files", "The Long Crossing")))
        device.picture("home")
        see("Trending titles")
        see("Popular flex eBooks")
    }

    @Test fun job8HomeKidsModeMarquee() {
        home()
        val preferences = Framework.instance.userPreferencesDataStore
        // kids_mode is written straight into the preference store, and HomeActivity is opened
        // again so a new screen reads it.
        preferences.internalSetBooleanValueForColumn("kids_mode", true)
        // finally resets the preference even when the assertion fails, so the value does not
        // outlive this test.
        try {
            device.open(Intent(device.app, HomeActivity::class.java))
            // The kids marquee must appear and the regular one must be gone; either alone would
            // not prove the switch.
            assertTrue(device.texts().toString(), device.settle { device.view("Stories for kids") != null && device.view("Start The Harbor Files") == null })
        } finally {
            preferences.internalSetBooleanValueForColumn("kids_mode", false)
        }
    }

    @Test fun job9KindPage() {
        home()
        device.click("eBooks")
        assertTrue(device.settle { device.view("Popular flex eBooks") != null })
        device.picture("kind-page")
        // clickIn picks the More of this row, not that of another row on the kind page.
        clickIn("Popular flex eBooks", "More")
        assertTrue(device.settle { device.texts().containsAll(listOf("Filter (2)", "A Tide of Small Lies", "Orbit of Paper Moons")) })
    }

    @Test fun job10Genres() {
        home()
        device.click("eBooks")
        assertTrue(device.settle { device.view("Popular flex eBooks") != null })
        see("Genres and collections")
        device.click("Mystery")
        assertTrue(device.settle { device.texts().containsAll(listOf("A Tide of Small Lies", "El faro de los barcos perdidos")) })
        // Back leaves the genre page; see then scrolls the previous page to Staff Picks.
        device.back()
        see("Staff Picks")
        clickIn("Staff Picks", "More")
        assertTrue(device.settle { device.texts().containsAll(listOf("Staff Picks", "Pip and the Pocket Garden")) })
    }

    @Test fun job11PublisherImprintSeriesArtist() {
        home()
        device.click("The Lighthouse Ledger")
        see("Mara Quill")
        device.click("Mara Quill")
        assertTrue(device.settle { device.view("Writes quiet mysteries set by the sea.") != null })
        device.back()
        see("Book 1 of The Harbor Files")
        device.click("Book 1 of The Harbor Files")
        assertTrue(device.settle { device.texts().containsAll(listOf("The Harbor Files", "A Tide of Small Lies")) })
        // Two backs leave the series page and the title page, so Skyward Patrol is looked for on
        // the screen beneath them.
        device.back()
        device.back()
        see("Skyward Patrol")
        device.click("Skyward Patrol")
        see("Published by Northlight Comics")
        device.click("Published by Northlight Comics")
        see("Northlight Kids")
        device.click("Northlight Kids")
        // Besides the imprint's own texts, no view may show Imprints.
        assertTrue(device.settle { device.texts().containsAll(listOf("Northlight Kids", "Skyward Patrol: Collected Flight")) && device.view("Imprints") == null })
    }

    @Test fun job12CuratedSearch() {
        home()
        device.click("Comics")
        see("Manga")
        device.click("Manga")
        // The curated page's Read right to left note must vanish once search opens and return
        // after Manga is submitted, so the query leads back to the curated page.
        assertTrue(device.settle { device.view("Read right to left") != null && device.view("Lantern Alley") != null })
        device.click(device.view<View>(R.id.search)!!)
        assertTrue(device.settle { device.view("Read right to left") == null })
        device.type(device.view(R.id.toolbar_search_text)!!, "Manga", done = true)
        assertTrue(device.settle { device.view("Read right to left") != null })
    }

    @Test fun job13Search() {
        home()
        device.click(device.view<View>(R.id.search)!!)
        val field = device.view<EditText>(R.id.toolbar_search_text)!!
        // A one-character query is refused, which the test reads from the latest toast text.
        device.type(field, "l", done = true)
        assertEquals("Please enter at least 2 characters.", ShadowToast.getTextOfLatestToast())
        device.type(field, "lighthouse", done = true)
        // Results hold both eBook and Audiobook, with Filter (0) before any filter is set.
        assertTrue(device.settle { device.texts().containsAll(listOf("eBook", "Audiobook", "The Lighthouse Ledger", "Filter (0)")) })
        device.picture("search-results")
        device.click("Filter (0)")
        device.click("Format")
        // Choosing Audiobooks (1) must raise the label to Filter (1) in the top activity's texts
        // and leave no eBook result.
        device.click("Audiobooks (1)")
        assertTrue(device.settle { "Filter (1)" in device.texts(device.top) && "eBook" !in device.texts() })
    }

    /** Back on search from another tab, typing fetches suggestions for the new search screen only, not the one left. */
    @Test fun job13SearchAgainFetchesSuggestionsOnce() {
        home()
        device.click(device.view<View>(R.id.search)!!)
        // The fragment manager and the first SearchFragment are kept so the later screen can be
        // compared with it by identity.
        val fragments = (device.top as HomeActivity).supportFragmentManager
        val left = fragments.findFragmentById(R.id.fragment_container) as SearchFragment
        // Leaving for home and tapping search again must put a different SearchFragment in the
        // container.
        device.click(device.view<View>(R.id.home)!!)
        device.click(device.view<View>(R.id.search)!!)
        assertTrue(device.settle { fragments.findFragmentById(R.id.fragment_container).let { it is SearchFragment && it !== left } })
        // The old controller's debounceJob is read before typing; the same object afterwards means
        // typing on the new screen started no debounce in the fragment left behind.
        val before = (left.controller as SearchControllerImpl).debounceJob
        device.type(device.view(R.id.toolbar_search_text)!!, "lighthouse")
        assertTrue(before === (left.controller as SearchControllerImpl).debounceJob)
    }

    /** A tap inside the search field moves its cursor, as in any text field. */
    @Test fun job13SearchFieldTakesATap() {
        home()
        device.click(device.view<View>(R.id.search)!!)
        val field = device.view<EditText>(R.id.toolbar_search_text)!!
        device.type(field, "lighthouse")
        // The cursor is moved to 0 first, so landing at the end can only come from the tap.
        field.setSelection(0)
        // x is the last pixel before the right padding, inside the text area, and y is mid-height;
        // the expected 10 is the length of lighthouse, the end of the text.
        device.tap(field, field.width - field.totalPaddingRight - 1f, field.height / 2f)
        assertEquals(10, field.selectionStart)
    }

    @Test fun job14ChatAssistant() {
        home()
        device.click(device.view<View>(R.id.chat_assistant_icon)!!)
        device.type(R.id.prompt, "a mystery by the sea")
        device.click(device.view<View>(R.id.send)!!)
        // The reply must quote the prompt and offer the title with a Borrow action.
        assertTrue(device.settle { device.texts().containsAll(listOf("Here is what I found for \"a mystery by the sea\":", "The Lighthouse Ledger", "Borrow")) })
        device.clickForDialog("Borrow")
        device.click("Borrow")
        // settle(3_000) runs with its result ignored, and only then is the shelf opened and the
        // borrowed title looked for.
        device.settle(3_000)
        device.click(device.view<View>(R.id.my_hoopla)!!)
        assertTrue(device.settle { device.view("The Lighthouse Ledger") != null })
    }

    @Test fun trendingMore() {
        home()
        see("Trending titles")
        clickIn("Trending titles", "More")
        // The More page must hold the trending titles without Recommended for you, so the home
        // rows are no longer showing.
        assertTrue(device.settle { device.view("Recommended for you") == null && device.texts().containsAll(listOf("Trending titles", "The Lighthouse Ledger", "The Long Crossing")) })
        device.picture("trending-more")
    }

    @Test fun seeAllFiction() {
        home()
        device.click("eBooks")
        assertTrue(device.settle { device.view("Popular flex eBooks") != null })
        see("Genres and collections")
        clickIn("Genres and collections", "More")
        device.click("Fiction")
        assertTrue(device.settle { device.view("See all Fiction") != null })
        device.click("See all Fiction")
        assertTrue(device.settle { device.view("See all Fiction") == null && device.texts().containsAll(listOf("A Tide of Small Lies", "Orbit of Paper Moons")) })
        device.picture("see-all-fiction")
        // Two backs leave the See all page and the genre's page, reaching the list where the
        // Subjects tab is chosen.
        device.back()
        device.back()
        device.click("Subjects")
        device.click("FICTION / General")
        assertTrue(device.settle { device.view("See all FICTION / General") != null })
        device.click("See all FICTION / General")
        // The subject's See all must lead to its full list, checked the same way as Fiction's.
        assertTrue(device.settle { device.view("See all FICTION / General") == null && device.texts().containsAll(listOf("A Tide of Small Lies", "Orbit of Paper Moons")) })
        device.picture("see-all-subject")
    }

    /** In kids mode a subject's children list holds only subjects with children's titles. */
    @Test fun subjectChildrenInKidsMode() {
        home()
        device.click("eBooks")
        assertTrue(device.settle { device.view("Popular flex eBooks") != null })
        see("Genres and collections")
        clickIn("Genres and collections", "More")
        device.click("Subjects")
        device.click("FICTION / General")
        // Without kids mode, FICTION / General lists FICTION / Mystery & Detective as a child;
        // this is the baseline for the kids-mode check.
        assertTrue(device.settle { device.view("FICTION / Mystery & Detective") != null })
        // Back returns to the subject list, and kids mode is set before the subject is opened
        // again, so the new page is built under it.
        device.back()
        val preferences = Framework.instance.userPreferencesDataStore
        preferences.internalSetBooleanValueForColumn("kids_mode", true)
        try {
            device.click("FICTION / General")
            // See all must still show while the mystery child is gone, so the list was filtered
            // rather than left unloaded.
            assertTrue(device.texts().toString(), device.settle { device.view("See all FICTION / General") != null && device.view("FICTION / Mystery & Detective") == null })
        } finally {
            // The preference is reset even on failure, so kids mode does not outlive this test.
            preferences.internalSetBooleanValueForColumn("kids_mode", false)
        }
    }

    @Test fun favoritesRow() {
        home()
        see("The Lighthouse Ledger")
        device.click("The Lighthouse Ledger")
        assertTrue(device.settle { device.view("Written by") != null })
        device.click(device.view<View>(R.id.favorite)!!)
        // The first favorite is confirmed by its toast text.
        assertTrue(device.settle { ShadowToast.showedToast("Added to favorites") })
        see("Book 1 of The Harbor Files")
        device.click("Book 1 of The Harbor Files")
        assertTrue(device.settle { device.view("A Tide of Small Lies") != null && device.view<View>(R.id.favorite) != null })
        device.click(device.view<View>(R.id.favorite)!!)
        // shownToastCount counts every toast shown, so reaching 2 confirms the series was
        // favorited too.
        assertTrue(device.settle { ShadowToast.shownToastCount() == 2 })
        // Two backs pass the series page and the title page, back to home, where a Favorites row
        // must list the series.
        device.back()
        device.back()
        see("Favorites")
        assertTrue(device.settle { device.view("The Harbor Files") != null })
        device.picture("favorites-row")
        clickIn("Favorites", "More")
        // The Favorites More page lists both favorites with Borrowed and Series texts, and
        // Trending titles must be gone, so home is no longer showing.
        assertTrue(device.settle { device.texts().containsAll(listOf("Borrowed", "Series", "The Harbor Files", "The Lighthouse Ledger")) && device.view("Trending titles") == null })
    }
}
