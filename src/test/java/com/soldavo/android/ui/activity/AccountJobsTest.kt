package com.soldavo.android.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.fragment.ChangePasswordSuccessFragment
import com.soldavo.android.ui.fragment.CheckEmailFragment
import com.soldavo.android.ui8.activity.AuthenticationErrorActivity
import com.soldavo.stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The account as its user runs it against the stand-in server: signing in
 * after finding the account's email by library card and asking for a password reset, changing the
 * password from the reset link, and signing out (registration: RegistrationActivityTest).
 * Each test uses its own patron, since the stand-in's state lasts for the class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AccountJobsTest {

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

    @After
    fun tearDown() = stopKoin()

    /** The app hears of the network a second after its first screen listens for it. */
    private fun online(device: Device) =
        device.settle { runBlocking { Framework.instance.networkManager.isNetworkAvailable("") } }

    private fun welcome(): Device {
        val device = Device().install()
        device.open(Intent(device.app, WelcomeActivity::class.java))
        assertTrue(online(device))
        return device
    }

    /** A sign-in straight at the stand-in, to read the account's state there; null if refused. */
    private fun standInToken(username: String, password: String): String? {
        val connection = URL(StubServer.baseUrl() + "/core/tokens").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("username=$username&password=$password".toByteArray()) }
        val answer = JSONObject(connection.inputStream.bufferedReader().readText())
        return answer.getString("token").takeIf { answer.getString("tokenStatus") == "SUCCESS" }
    }

    private fun fragments(device: Device) = (device.top as FragmentActivity).supportFragmentManager.fragments

    @Test
    fun findEmailByCardResetPasswordAndSignIn() {
        val device = welcome()
        assertTrue(device.click("Login"))
        assertTrue(device.settle { device.top is LoginActivity })

        // forgot email: the library, then the card, finds the account's email
        assertTrue(device.click("Forgot email"))
        assertTrue(device.settle { device.view<View>(R.id.search) != null })
        device.type(R.id.search, "River")
        assertTrue(device.settle { device.view("Riverbend Public Library") != null })
        assertTrue(device.click("Riverbend Public Library"))
        device.type(R.id.library_card_search, "1111222233334444")
        assertTrue(device.click("Next"))
        assertTrue(device.texts().toString(), device.settle { "reader@example.org" in device.texts() })

        // forgot password from there: the reset is asked for, the app says to check the email
        assertTrue(device.click("Forgot password"))
        device.type(R.id.email_address, "reader@example.org")
        assertTrue(device.click("Reset password"))
        assertTrue(device.settle { fragments(device).any { it is CheckEmailFragment && it.isResumed } })

        // back to the login, which signs in with the email and password
        assertTrue(device.click("Done"))
        device.type(R.id.email, "reader@example.org")
        device.type(R.id.password, "reading")
        assertTrue(device.click("Login"))
        assertTrue(device.started.toString(), device.settle { device.top is HomeActivity })
        assertEquals("1001", Framework.instance.user.userId)
    }

    @Test
    fun changePasswordFromTheResetLink() {
        // the reset link carries the account's token to the login screen
        val token = standInToken("kid@example.org", "kidsmode")!!
        val device = Device().install()
        device.open(Intent(device.app, LoginActivity::class.java).putExtra("token", token))
        assertTrue(device.settle { device.view<EditText>(R.id.new_password) != null })

        device.type(R.id.new_password, "storytime")
        device.type(R.id.confirm_password, "storytimes")
        assertTrue(device.click("Done"))
        assertEquals(device.app.getString(R.string.password_mismatch_error), device.view<android.widget.TextView>(R.id.error_message)?.text?.toString())
        device.picture("change-password-mismatch")

        device.type(R.id.confirm_password, "storytime")
        assertTrue(device.click("Done"))
        assertTrue(device.settle { fragments(device).any { it is ChangePasswordSuccessFragment && it.isResumed } })
        assertTrue(standInToken("kid@example.org", "storytime") != null)
        assertFalse(standInToken("kid@example.org", "kidsmode") != null)
    }

    @Test
    fun signOutFromSettings() {
        val device = welcome()
        assertTrue(device.click("Login"))
        assertTrue(device.settle { device.top is LoginActivity })
        device.type(R.id.email, "reader@example.org")
        device.type(R.id.password, "reading")
        assertTrue(device.click("Login"))
        assertTrue(device.settle { device.top is HomeActivity && device.view("Settings") != null })

        assertTrue(device.click("Settings"))
        // Logout answers once Settings has loaded the library (its spinner gone)
        assertTrue(device.settle { device.view("Logout") != null && device.view<View>(R.id.progress_bar) == null })
        assertTrue(device.click("Logout"))
        assertTrue(device.started.toString(), device.settle { device.top is WelcomeActivity })
        assertEquals("", Framework.instance.user.authToken)
    }

    @Test
    fun signInAgainAnsweredWhileTheAppIsAway() {
        // the screen that asks for the password again; the user leaves the app before the answer
        val device = Device().install()
        assertEquals(AuthenticationManager.Status.OK, runBlocking { AuthenticationManagerImpl().authenticate("reader@example.org", "reading", false) }.status)
        assertTrue(online(device))
        device.open(Intent(device.app, AuthenticationErrorActivity::class.java))
        device.type(R.id.password, "reading")
        val screen = device.stack.last()
        device.view<View>(R.id.login)!!.performClick()
        screen.pause()
        device.settle(5_000)
        screen.resume()
        assertTrue(device.started.toString(), device.settle { device.top is HomeActivity })
    }
}
