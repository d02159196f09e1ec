/*
 * Runs one signed-in session that borrows a bundle pass and then a partner pass from their detail
 * screens, checking the screen's text, the title as the server holds it and the intent sent to the
 * browser.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.start.Device
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Binge Pass: a bundle's link opens its details with the titles it holds, and the reader
 * borrows it; a partner's pass, borrowed, plays at the partner's page in the browser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class BingePassJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun borrowABundleAndPlayAPartnersPass() {
        val device = signedInAtHome()
        device.openLink("binge-bundle/701", "Weekend Screen Pass")
        // Passing texts() as the message prints the screen's text when the check fails.
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("The Long Crossing", "Field Notes", "Songs for Low Ceilings")))
        assertTrue(device.click("Borrow"))
        // Borrow opens a confirmation whose "Borrow BingePass" button does the borrow.
        assertTrue(device.click("Borrow BingePass"))
        // Waits until Borrowed is shown and Borrow is gone, so the button's swap is what is
        // checked.
        assertTrue(device.texts().toString(), device.settle { device.view("Borrowed") != null && device.view("Borrow") == null })
        // standInTitle reads the title's status on the server, confirming the borrow reached it
        // and not just the screen.
        assertEquals("BORROWED", standInTitle(701, "status").getString("status"))

        device.openLink("binge-partner/702", "Riverside Streaming")
        assertTrue(device.click("Borrow"))
        assertTrue(device.click("Borrow BingePass"))
        assertTrue(device.texts().toString(), device.settle { device.view("Play titles") != null })
        assertTrue(device.click("Play titles"))
        // device.outside collects intents that leave the app; the last one must open the partner's
        // page.
        assertTrue(device.texts().toString(), device.settle { device.outside.isNotEmpty() })
        assertTrue(device.outside.last().dataString!!.endsWith("/dash/pages/riverside-streaming.html"))
    }
}
