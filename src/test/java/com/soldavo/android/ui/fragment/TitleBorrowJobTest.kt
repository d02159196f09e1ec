package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.service.Framework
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
 * Borrow: from a title's details the reader borrows it (Borrow, then Borrow in the
 * confirmation) and the screen offers to read and return it; a TV series, lent as a whole, ends
 * borrowed with its episodes to play; past the library's monthly limit of five, the stand-in
 * refuses the next borrow and the screen shows its message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TitleBorrowJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test
    fun borrowThenRefusalPastTheMonthlyLimit() {
        val device = signedInAtHome()
        device.openLink("title/101", "Written by")
        assertTrue(device.clickForDialog("Borrow"))
        assertTrue(device.click("Borrow"))
        assertTrue(device.texts().toString(), device.settle(20_000) { device.view("Return now") != null && device.view("Read") != null })
        assertEquals("BORROWED", standInTitle(101, "status").getString("status"))

        // a TV series is lent as a whole
        device.openLink("title/501", "Lichen")
        assertTrue(device.clickForDialog("Borrow"))
        assertTrue(device.click("Borrow"))
        assertTrue(device.texts().toString(), device.settle(20_000) { device.view("Borrowed") != null && device.view("Play") != null })
        assertTrue(device.texts().toString(), device.texts().none { it.startsWith("Something went wrong") })
        assertEquals("BORROWED", standInTitle(501, "status").getString("status"))

        // borrowed from its series' page, a book keeps its name and reads as borrowed
        device.openLink("series/1", "A Tide of Small Lies")
        assertTrue(device.clickForDialog("A Tide of Small Lies"))
        assertTrue(device.click("Borrow"))
        assertTrue(device.texts().toString(), device.settle(20_000) {
            device.view("A Tide of Small Lies")?.let { (it.parent as View).findViewById<TextView>(R.id.availability_label).text.toString() } == "Borrowed"
        })
        assertEquals("BORROWED", standInTitle(102, "status").getString("status"))

        // the month's other three borrows, taken earlier
        val user = Framework.instance.user
        for (id in listOf(301L, 302L, 601L)) Framework.instance.webService.borrowContentForUser(id, user.patronId, user.userId)

        device.openLink("title/104", "Pip and the Pocket Garden")
        assertTrue(device.clickForDialog("Borrow"))
        assertTrue(device.click("Borrow"))
        assertTrue(device.texts().toString(), device.settle { device.view("You have used all 5 of this month's borrows.") != null })
        assertEquals("BORROW", standInTitle(104, "status").getString("status"))
    }
}
