package com.soldavo.android.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.stubserver.StubServer
import kotlinx.coroutines.runBlocking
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
 * Registration, for a visitor whose library is not listed: from the welcome screen that the
 * launch opens, Sign up, then the missing-library link on the library step; an empty or malformed
 * email is marked on its field, then the visitor's email and ZIP code reach the stand-in, and the
 * app says the request was sent. (Its own class: RegistrationActivityTest turns the network off,
 * which the process-wide service hub only hears in a JVM's first test.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RegistrationMissingLibraryJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            System.setProperty("soldavo.stub.inLibrary", "false")
            Device.startServer()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            Device.stopServer()
            System.clearProperty("soldavo.stub.inLibrary")
        }
    }

    @After
    fun koin() = stopKoin()

    /** From the launcher: Sign up, Start, and OK on the location notice, up to the permission request. */
    private fun openLibrarySearch(): Device {
        val device = Device().install()
        device.open(Intent(device.app, SplashScreenActivity::class.java))
        assertTrue(device.settle { runBlocking { Framework.instance.networkManager.isNetworkAvailable("") } })
        assertTrue(device.click("Sign up"))
        assertTrue(device.started.toString(), device.settle { device.top is RegistrationActivity })
        assertTrue(device.click("Start"))
        assertTrue(device.settle { device.view<View>(R.id.search) != null })
        assertTrue(device.click("OK"))
        return device
    }

    @Test
    fun requestAMissingLibrary() {
        val device = openLibrarySearch()
        assertTrue(device.answerPermissions(allow = false))
        assertTrue(device.click("Don't see your library?"))

        // the form: the visitor's email and ZIP code
        assertTrue(device.settle { device.field(device.app.getString(R.string.hint_email)) != null })
        // an empty, then a malformed email is marked on its field and nothing is sent
        device.type(R.id.zip, "55401")
        assertTrue(device.click("Next"))
        val email = device.view<EditText>(R.id.email)
        assertEquals(device.app.getString(R.string.empty_email_address_error), email?.error?.toString())
        device.type(R.id.email, "no.library@")
        assertTrue(device.click("Next"))
        assertEquals(device.app.getString(R.string.invalid_email_address_error), email?.error?.toString())
        device.picture("registration-missing-library")
        assertTrue(StubServer.received().none { "without-library" in it })
        device.type(R.id.email, "no.library@example.org")
        assertTrue(device.click("Next"))
        assertTrue(device.texts().toString(), device.settle { device.app.getString(R.string.request_sent_title) in device.texts() })
        device.picture("registration-missing-library-sent")
        val request = StubServer.received().map { JSONObject(it) }.single { it.getString("path") == "/core/v1/register/without-library" }
        val sent = JSONObject(request.getString("body"))
        assertEquals("no.library@example.org", sent.getString("email"))
        assertEquals("55401", sent.getString("postal"))

        // turned (the screen is made anew from its saved state): Done closes registration, sending nothing more
        device.stack.last().recreate()
        assertTrue(device.click("Done"))
        assertTrue(device.texts().toString(), device.settle { device.top !is RegistrationActivity })
        assertEquals(1, StubServer.received().count { "without-library" in it })
    }

    @Test
    fun noLocationFixStillSearchesNearby() {
        val device = openLibrarySearch()
        assertTrue(device.view<View>(R.id.progress) != null)
        // the visitor allows the location, but no fix comes (the host has no location service):
        // the screen still hears of it, and its spinner gives way to a search without coordinates
        assertTrue(device.answerPermissions(allow = true))
        assertTrue(device.settle { device.view<View>(R.id.progress) == null })
        device.picture("registration-no-location-fix")
    }
}
