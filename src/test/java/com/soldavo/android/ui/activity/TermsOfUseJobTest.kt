package com.soldavo.android.ui.activity

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.feature.termsofuse.AccountLockedActivity
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.util.intentForHomeActivity
import com.soldavo.stubserver.StubServer
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The terms of use, with the terms prompt on (the LaunchDarkly stand-in's setting): a patron
 * who has not accepted the current terms (user 1003, signed in with the app's own authentication)
 * is prompted on the home screen. Declining, past the app's confirmation, locks the account; the
 * locked-account screen's Sign out signs out, and after the next sign-in its Review reopens the
 * terms, whose Accept the stand-in records.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TermsOfUseJobTest {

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

    @Before
    fun termsPromptOn() {
        System.setProperty("soldavo.flags", "release-terms-and-privacy-prompt=true")
    }

    @After
    fun tearDown() {
        System.clearProperty("soldavo.flags")
        stopKoin()
    }

    /** The patron's terms as the stand-in holds them. */
    private fun standInTerms(): JSONObject =
        URL(StubServer.baseUrl() + "/core/v2/terms/status").openConnection().run {
            setRequestProperty("Authorization", "Bearer " + Framework.instance.user.authToken)
            JSONObject(getInputStream().bufferedReader().readText())
        }

    /** Signs user 1003 in with the app's own authentication and opens home. */
    private fun signInAndOpenHome(device: Device) {
        assertEquals(AuthenticationManager.Status.OK, runBlocking { AuthenticationManagerImpl().authenticate("9999000011112222", "0000", false) }.status)
        device.open(intentForHomeActivity(device.app, 0, null))
    }

    @Test
    fun declineLocksTheAccountThenReviewAcceptsTheTerms() {
        val device = Device().install()
        signInAndOpenHome(device)
        assertTrue(device.settle { device.view("Review terms") != null })
        assertTrue(device.click("Review terms"))
        assertTrue(device.settle { device.view("Decline") != null })
        device.picture("terms-of-use")

        // decline, past the app's confirmation: the account is locked
        assertTrue(device.click("Decline"))
        assertTrue(device.settle { device.view("Cancel") != null })
        assertTrue(device.click("Decline"))
        assertTrue(device.started.toString(), device.settle { device.top is AccountLockedActivity })
        assertEquals("LOCKED", standInTerms().getString("termsOfUseStatus"))
        device.picture("account-locked")

        // the locked screen's Sign out signs out
        assertTrue(device.click("Sign out"))
        assertTrue(device.started.toString(), device.settle { device.top is WelcomeActivity })
        assertEquals("", Framework.instance.user.authToken)

        // signed in again, home finds the account locked; Review reopens the terms, whose Accept the stand-in records
        signInAndOpenHome(device)
        assertTrue(device.started.toString(), device.settle { device.top is AccountLockedActivity })
        assertTrue(device.click("Review"))
        assertTrue(device.settle { device.view("Accept") != null })
        assertTrue(device.click("Accept"))
        assertTrue(device.started.toString(), device.settle { device.top is HomeActivity })
        val terms = standInTerms()
        assertEquals("ACTIVE", terms.getString("termsOfUseStatus"))
        assertEquals("ALREADY_ACCEPTED", terms.getString("reason"))
    }
}
