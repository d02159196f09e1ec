package com.soldavo.android.ui.activity

import android.content.Intent
import android.view.View
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.start.Device
import com.soldavo.stubserver.StubServer
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
 * Several library cards (patrons) on one account, from the settings screen whose row opens
 * them: the account's cards are listed, one is added through the add-card screen of the list's
 * menu (library, then card), it is renamed, and made the active card.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ManagePatronsActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Device.startServer()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = Device.stopServer()
    }

    /** The account's cards as the stand-in holds them, by id. */
    private fun standInPatrons(): Map<Long, JSONObject> =
        URL(StubServer.baseUrl() + "/core/users").openConnection().run {
            setRequestProperty("Authorization", "Bearer " + Framework.instance.user.authToken)
            val patrons = JSONObject(getInputStream().bufferedReader().readText()).getJSONArray("patrons")
            (0 until patrons.length()).map { patrons.getJSONObject(it) }.associateBy { it.getLong("id") }
        }

    @Test
    fun addRenameAndSwitchCards() {
        val device = Device().install()
        assertEquals(AuthenticationManager.Status.OK, runBlocking { AuthenticationManagerImpl().authenticate("reader@example.org", "reading", false) }.status)
        // the app hears of the network a second after its first listener registers
        assertTrue(device.settle { runBlocking { Framework.instance.networkManager.isNetworkAvailable("") } })
        device.open(Intent(device.app, NewSettingsActivity::class.java))
        assertTrue(device.click("View manage patrons"))
        assertTrue(device.settle { device.top is ManagePatronsActivity && device.view("****4444") != null })

        // add a card from the list's menu: the library, then its card (no PIN at Cedar Hollow)
        assertTrue(device.click("Add"))
        assertTrue(device.settle { device.top is AddPatronActivity && device.view("OK") != null })
        assertTrue(device.click("OK"))
        assertTrue(device.answerPermissions(allow = false))
        assertTrue(device.settle { device.view<View>(R.id.search_bar) != null })
        device.type(R.id.search_bar, "Cedar")
        assertTrue(device.settle { device.view("Cedar Hollow Library") != null })
        assertTrue(device.click("Cedar Hollow Library"))
        assertTrue(device.settle { device.view("Next") != null })
        assertTrue(device.click("Next"))
        assertTrue(device.settle { device.view<View>(R.id.input_field_1) != null })
        device.type(R.id.input_field_1, "7777888899990000")
        assertTrue(device.click("Register"))
        assertTrue(device.settle { device.view("Start browsing") != null })
        assertTrue(device.click("Start browsing"))
        assertTrue(device.settle { device.top is ManagePatronsActivity && device.view("****0000") != null })
        val added = standInPatrons().values.single { it.getString("libraryCard") == "7777888899990000" }

        // rename it
        assertTrue(device.click("****0000"))
        assertTrue(device.click("Update name"))
        device.type(device.field(device.app.getString(R.string.name))!!, "Kids card", done = true)
        assertTrue(device.settle { device.view("Kids card") != null })
        assertEquals("Kids card", standInPatrons().getValue(added.getLong("id")).getString("label"))

        // make it the active card
        assertTrue(device.click("Kids card"))
        assertTrue(device.click("Make active"))
        assertTrue(device.settle { FrameworkServiceFactory.getInstance().activePatron?.id == added.getLong("id") })
        assertTrue(device.settle { device.texts().let { it.indexOf("Kids card") in 0 until it.indexOf("Riverbend") } })
        device.picture("manage-patrons")
    }
}
