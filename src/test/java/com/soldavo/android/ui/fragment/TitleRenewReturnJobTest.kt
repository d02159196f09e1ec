/*
 * Checks renewing and returning, both from title details and from an episode dialog. renew and
 * returnTitle make the loan directly through the web service in borrowed before the screen opens,
 * so the details show Return now from the start; the episode test borrows through the screen
 * instead. Due dates are read from the server with standInTitle before and after the action and
 * compared as strings.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.service.Framework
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
 * On a title the reader has borrowed, from its details: renew it (the due date
 * moves on), and return it (the title can be borrowed again); and on an episode of a series lent
 * per episode, from the episode's dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TitleRenewReturnJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @After
    fun koin() = stopKoin()

    /**
     * Borrows on the server with the signed-in user's patron and user ids, so it only works after
     * signedInAtHome has filled Framework.instance.user.
     */
    private fun borrowed(id: Long) {
        val user = Framework.instance.user
        Framework.instance.webService.borrowContentForUser(id, user.patronId, user.userId)
    }

    @Test
    fun renew() {
        val device = signedInAtHome()
        borrowed(201)
        val due = standInTitle(201, "circulation { dueDate }").getJSONObject("circulation").getString("dueDate")
        device.openLink("title/201", "Return now")
        assertTrue(device.clickForDialog("Renew"))
        assertTrue(device.click("Renew"))
        assertTrue(device.texts().toString(), device.settle { device.view("Title renewed") != null })
        val renewed = standInTitle(201, "circulation { dueDate }").getJSONObject("circulation").getString("dueDate")
        // Compares the due dates as strings, which orders them in time only when both are written
        // in the same fixed-width form, such as ISO 8601.
        assertTrue("$due -> $renewed", renewed > due)
    }

    @Test
    fun returnTitle() {
        val device = signedInAtHome()
        borrowed(401)
        device.openLink("title/401", "Return now")
        assertTrue(device.click("Return now"))
        assertTrue(device.click("Return"))
        // Both conditions are required, because Borrow could appear while Return now is still on
        // screen.
        assertTrue(device.texts().toString(), device.settle { device.view("Borrow") != null && device.view("Return now") == null })
        assertEquals("BORROW", standInTitle(401, "status").getString("status"))
    }

    @Test
    fun renewThenReturnAnEpisode() {
        val device = signedInAtHome()
        device.openLink("title/502", "Kelp Broth")
        assertTrue(device.clickForDialog("Borrow"))
        assertTrue(device.click("Borrow"))
        assertTrue(device.texts().toString(), device.settle { device.view("Play") != null })
        // The loan is read under id 5021 and not 502, so the due date belongs to the episode
        // rather than to the series.
        val due = standInTitle(5021, "circulation { dueDate }").getJSONObject("circulation").getString("dueDate")
        assertTrue(device.clickForDialog("Kelp Broth"))
        // Keeps the due line shown before renewing, so the check after renewing needs a different
        // Due line and not just any Due text.
        val shown = device.texts().first { it.startsWith("Due ") }
        assertTrue(device.clickForDialog("Renew"))
        assertTrue(device.click("Renew"))
        assertTrue(device.texts().toString(), device.settle { device.texts().any { it.startsWith("Due ") && it != shown } && device.view("Return now") != null })
        val renewed = standInTitle(5021, "circulation { dueDate }").getJSONObject("circulation").getString("dueDate")
        assertTrue("$due -> $renewed", renewed > due)
        assertTrue(device.clickForDialog("Return now"))
        assertTrue(device.click("Return"))
        // With Play and Return now both gone, the episode no longer offers its loan; the server
        // must then report BORROW for 5021.
        assertTrue(device.texts().toString(), device.settle { device.view("Play") == null && device.view("Return now") == null })
        assertEquals("BORROW", standInTitle(5021, "status").getString("status"))
    }
}
