/*
 * Covers holds and requests made from title details. Each test signs in afresh with signedInAtHome
 * and checks its result twice: on screen, and through the status that standInTitle reads from the
 * server. Koin is stopped after every test so none of one test's context is left for the next.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.start.Device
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

/**
 * From title details: a hold on a title whose one copy is out (103), seen on the
 * My-shelf Holds tab and removed again from the title; a request for a title the library does
 * not own (105), seen on the Requests tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TitleHoldRequestJobTest {

    /**
     * The same server process serves all three tests, and each test works on its own title: 103,
     * 106 and 105.
     */
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @After
    fun koin() = stopKoin()

    @Test
    fun placeSeeAndRemoveHold() {
        val device = signedInAtHome()
        device.openLink("title/103", "Orbit of Paper Moons")
        // Hold opens the dialog and Place hold confirms it; every click is wrapped in assertTrue,
        // so a missing button fails the test at that step.
        assertTrue(device.click("Hold"))
        assertTrue(device.click("Place hold"))
        assertTrue(device.texts().toString(), device.settle { device.view("Remove hold") != null })
        // HELD is the server's status once the hold is placed; after removal the test expects
        // HOLD, the status of a title that can be held again.
        assertEquals("HELD", standInTitle(103, "status").getString("status"))
        // OK dismisses the confirmation so that My shelf can be tapped next.
        device.click("OK")

        assertTrue(device.click("My shelf"))
        assertTrue(device.settle { device.view("Holds") != null })
        assertTrue(device.click("Holds"))
        assertTrue(device.texts().toString(), device.settle { device.view("Orbit of Paper Moons") != null })

        assertTrue(device.click("Orbit of Paper Moons"))
        assertTrue(device.texts().toString(), device.settle { device.view("Remove hold") != null })
        // clickForDialog opens the confirmation, and the click after it presses that dialog's own
        // Remove hold button.
        assertTrue(device.clickForDialog("Remove hold"))
        assertTrue(device.click("Remove hold"))
        assertTrue(device.texts().toString(), device.settle { device.view("Hold") != null })
        assertEquals("HOLD", standInTitle(103, "status").getString("status"))
    }

    @Test
    fun holdAgainAfterRemovingAComingSoonHold() {
        val device = signedInAtHome()
        device.openLink("title/106", "El faro de los barcos perdidos")
        assertTrue(device.click("Hold"))
        assertTrue(device.click("Place hold"))
        assertTrue(device.texts().toString(), device.settle { device.view("Remove hold") != null })
        device.click("OK")
        assertTrue(device.clickForDialog("Remove hold"))
        assertTrue(device.click("Remove hold"))
        assertTrue(device.texts().toString(), device.settle { device.view("Hold") != null })
        // On this title removing the hold gives back COMING_SOON and not HOLD, so the title
        // returns to its own release status.
        assertEquals("COMING_SOON", standInTitle(106, "status").getString("status"))
    }

    @Test
    fun requestATitleTheLibraryLacks() {
        val device = signedInAtHome()
        device.openLink("title/105", "The Unwritten Atlas")
        assertTrue(device.click("Request"))
        assertTrue(device.click("Request title"))
        // The request shows its result as this exact confirmation text, which the settle waits
        // for.
        assertTrue(device.texts().toString(), device.settle { device.view("Request sent. We'll let you know when your library decides.") != null })
        assertEquals("REQUESTED", standInTitle(105, "status").getString("status"))
        device.click("OK")

        assertTrue(device.click("My shelf"))
        assertTrue(device.settle { device.view("Requests") != null })
        assertTrue(device.click("Requests"))
        assertTrue(device.texts().toString(), device.settle { device.view("The Unwritten Atlas") != null })
    }
}
