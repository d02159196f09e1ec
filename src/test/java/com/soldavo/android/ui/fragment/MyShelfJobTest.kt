/*
 * Sets up a signed-in reader's shelf straight on the server, through the app's web service and
 * standIn, and then checks what the My shelf tabs show. The first test fills the Borrowed, Holds
 * and Requests tabs; the second borrows and returns one title and borrows another, so History has
 * a returned entry next to a current loan.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the My-shelf tab of the bottom bar: the borrowed comic, the hold and the
 * title request the reader has (taken earlier) on the Borrowed, Holds and Requests tabs, and a
 * returned movie, not the audiobook still borrowed, on the History tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MyShelfJobTest {

    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    /**
     * Stops Koin after each test so the next test's install starts without the previous container.
     */
    @After
    fun koin() = stopKoin()

    @Test
    fun shelfTabs() {
        val device = signedInAtHome()
        val user = Framework.instance.user
        // The borrow goes through the web service directly, so the screen only reflects it once My
        // shelf loads.
        Framework.instance.webService.borrowContentForUser(603, user.patronId, user.userId)
        // These standIn calls at the holds and title-requests paths of this user and patron give
        // the reader the hold on 103 and the request on 105 that the tabs show below.
        standIn("/holds/users/${user.userId}/patrons/${user.patronId}/holds/103", "")
        standIn("/holds/users/${user.userId}/patrons/${user.patronId}/title-requests/105", "")

        assertTrue(device.click("My shelf"))
        // The borrowed comic appearing means the Borrowed tab has loaded; every tab label is then
        // checked at once.
        assertTrue(device.texts().toString(), device.settle { device.view("Skyward Patrol: Collected Flight") != null })
        assertTrue(device.texts().toString(), device.texts().containsAll(listOf("Borrowed", "Holds", "Requests", "Favorites", "History", "Currently borrowed")))
        device.picture("my-shelf")

        assertTrue(device.click("Holds"))
        assertTrue(device.texts().toString(), device.settle { device.view("Orbit of Paper Moons") != null })
        assertTrue(device.click("Requests"))
        assertTrue(device.texts().toString(), device.settle { device.view("The Unwritten Atlas") != null })
    }

    @Test
    fun borrowingHistory() {
        val device = signedInAtHome()
        val ws = Framework.instance.webService
        val user = Framework.instance.user
        // 401 is borrowed and returned so it lands in history, while 202 stays on loan and must
        // stay out of it.
        ws.borrowContentForUser(401, user.patronId, user.userId)
        ws.returnContentForUser(user.userId, 401, user.patronId)
        ws.borrowContentForUser(202, user.patronId, user.userId)

        assertTrue(device.click("My shelf"))
        // the Borrowed tab's footer under the recently returned titles opens the whole history
        assertTrue(device.texts().toString(), device.settle { device.scrollTo("Tap here to view more") })
        assertTrue(device.click("Tap here to view more"))
        // The clear_history button being shown confirms the full history screen opened.
        assertTrue(device.texts().toString(), device.settle { device.view<View>(R.id.clear_history)?.isShown == true })
        device.back()
        assertTrue(device.settle { device.view("History") != null })
        assertTrue(device.click("History"))
        assertTrue(device.texts().toString(), device.settle { device.view("The Long Crossing") != null })
        // The title still on loan must not appear in History.
        assertNull(device.texts().toString(), device.view("Quiet Engines"))
    }
}
