package com.soldavo.android.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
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
 * Registration, from the welcome screen that the launch opens: offline, Sign up is answered
 * with the app's Compose message dialog; online, on a device away from the library, the user
 * chooses the library, gives a card (an empty one is marked on its field, a wrong PIN brings the
 * app's dialog), then an email and password; the stand-in makes the account, the app signs the new
 * patron in and, past the library's welcome note, opens home.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RegistrationActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // a device away from the library: the app has the user choose it and give a card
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

    /** Whether the stand-in signs [username] in with [password]. */
    private fun standInSignsIn(username: String, password: String): Boolean {
        val connection = URL(StubServer.baseUrl() + "/core/tokens").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("username=$username&password=$password".toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText()).getString("tokenStatus") == "SUCCESS"
    }

    @Test
    fun registerWithALibraryCard() {
        val device = Device().install()
        device.open(Intent(device.app, SplashScreenActivity::class.java))
        device.idle()
        assertTrue(device.started.toString(), device.top is WelcomeActivity)

        // the app hears of a network change after a second
        device.network(false)
        device.settle(2_000)
        assertTrue(device.click("Sign up"))
        val offline = device.app.getString(R.string.network_unreachable_msg)
        assertTrue(device.texts().toString(), device.settle { offline in device.texts() })
        device.picture("registration-offline-dialog")
        assertTrue(device.click("OK"))
        assertTrue(device.settle { offline !in device.texts() })

        device.network(true)
        device.settle(2_000)
        assertTrue(device.click("Sign up"))
        assertTrue(device.started.toString(), device.settle { device.top is RegistrationActivity })
        assertTrue(device.click("Start"))
        assertTrue(device.settle { device.view<View>(R.id.search) != null })
        // the app asks for the location to list nearby libraries; its user declines
        assertTrue(device.click("OK"))
        assertTrue(device.answerPermissions(allow = false))
        device.type(R.id.search, "River")
        assertTrue(device.settle { device.view("Riverbend Public Library") != null })
        assertTrue(device.click("Riverbend Public Library"))
        assertTrue(device.click("Next"))

        // the card step: an empty card is marked on its field
        assertTrue(device.settle { device.view<EditText>(R.id.input_1) != null })
        device.picture("registration-library-card")
        assertTrue(device.click("Next"))
        val card = device.view<EditText>(R.id.input_1)!!
        assertEquals(device.app.getString(R.string.empty_library_card_error), card.error?.toString())

        // a wrong PIN: the app's dialog with the library's answer
        device.type(R.id.input_1, "3333444455556666")
        device.type(R.id.input_2, "1111")
        assertTrue(device.click("Next"))
        assertTrue(device.settle { "The library card number or PIN is incorrect." in device.texts() })
        device.picture("registration-wrong-pin")
        assertTrue(device.click("OK"))

        // the right PIN opens the account step
        device.type(R.id.input_2, "2468")
        assertTrue(device.click("Next"))
        assertTrue(device.settle { device.view<EditText>(R.id.email) != null })
        device.type(R.id.email, "new.reader@example.org")
        device.type(R.id.password, "turnpages")
        device.picture("registration-sign-up")
        assertTrue(device.click("Next"))

        // the account is made; the app has signed the new patron in and, past the welcome note, opens home
        assertTrue(device.texts().toString(), device.settle { "You can borrow 5 titles a month." in device.texts() })
        device.picture("registration-success")
        assertTrue(device.click("Next"))
        assertTrue(device.started.toString(), device.settle { device.top is HomeActivity })
        assertEquals("new.reader@example.org", Framework.instance.user.email)
        assertTrue(standInSignsIn("new.reader@example.org", "turnpages"))
    }
}
