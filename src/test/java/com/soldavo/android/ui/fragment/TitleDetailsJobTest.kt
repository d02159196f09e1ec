package com.soldavo.android.ui.fragment

import com.soldavo.android.start.Device
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Title details: a link to a title (…/title/{id}) reaches the home screen, whose
 * DeepLinkManager opens the details of an ebook, an audiobook, a movie, a TV series with its
 * episodes, an album and a comic (no "null" for the rating it lacks), each with the action the
 * signed-in reader can take; a tapped episode row opens that episode's details.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TitleDetailsJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @After
    fun koin() = stopKoin()

    @Test
    fun detailsOfEachKind() {
        val device = signedInAtHome()

        device.openLink("title/101", "Written by")
        assertTrue(device.texts().containsAll(listOf("The Lighthouse Ledger", "Mara Quill", "5 borrows left this month.", "Borrow")))
        device.picture("title-details")

        device.openLink("title/201", "Read by Ines Varga.")
        assertTrue(device.texts().containsAll(listOf("The Lighthouse Ledger", "Unabridged", "Borrow")))

        device.openLink("title/401", "Director")
        assertTrue(device.texts().containsAll(listOf("The Long Crossing", "Odile Brenner", "Borrow")))

        device.openLink("title/501", "Lichen")
        assertTrue(device.texts().containsAll(listOf("Field Notes", "Moss", "Borrow")))

        device.openLink("title/301", "The Lantern Pines")
        assertTrue(device.texts().containsAll(listOf("Songs for Low Ceilings", "Borrow")))

        device.openLink("title/601", "Published by Northlight Comics")
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Skyward Patrol", "Borrow")) && device.texts().none { it.contains("null") })
    }

    @Test
    fun episodeRowOpensItsDetails() {
        val device = signedInAtHome()
        device.openLink("title/501", "Lichen")
        assertTrue(device.clickForDialog("Lichen"))
        assertTrue(device.texts().toString(), device.texts().any { it.startsWith("Report a problem with this episode") })
        device.picture("episode-details")
    }
}
