/*
 * Drives the TV app from a signed-in start through its account screens and checks both what is
 * shown and what is stored. Each test begins with home, which signs in directly through
 * AuthenticationManagerImpl and then opens the TV launcher, so the launcher gets past the sign-in
 * screen. settings then walks the home menu with the remote, and enterPin fills the PIN field of a
 * guided sub-action. The server is started once per class with a flags system property set before
 * it, and Koin is stopped after every test so the next install starts fresh.
 */
package com.soldavo.android.ui.activity.leanback

import android.view.KeyEvent
import android.view.ViewGroup
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

/**
 * The account side on the Leanback screens, from the TV launcher: kids mode turned on with a
 * PIN and off with it, sign out, and the TV terms of use for a patron who hasn't accepted them
 * (1003), accepted on the phone and then refreshed on the TV.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LeanbackSettingsJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() {
            // The property is set before the server starts and cleared only after it stops, so it
            // covers every test in this class and no other class.
            System.setProperty("soldavo.flags", "release-terms-and-privacy-prompt=true")
            Device.startServer()
        }
        @JvmStatic @AfterClass fun stop() {
            Device.stopServer()
            System.clearProperty("soldavo.flags")
        }
    }

    /**
     * Stops Koin after each test so the next test's install begins without a container left by the
     * previous one.
     */
    @After fun after() { stopKoin() }

    /**
     * Waits up to 15 seconds for the home screen, and "Movies" shows that its rows have been
     * drawn, not just that the activity exists.
     */
    private fun home(card: String, pin: String): Device {
        val device = Device().install().television()
        // runBlocking waits for the suspending sign-in, so it has completed before the launcher
        // opens.
        runBlocking { AuthenticationManagerImpl().authenticate(card, pin, false) }
        TvJobs.launch(device)
        assertTrue(device.settle(15_000) { device.top is LeanbackHomeActivity && device.texts().contains("Movies") })
        return device
    }

    private fun settings(device: Device) {
        // Seven DPAD_DOWN presses move the focus to the home menu's last entry, which the next
        // check requires to be "Settings"; a change in the menu's length changes this count.
        repeat(7) { device.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(device.settle { device.texts().last() == "Settings" })
        // DPAD_RIGHT enters the Settings entry, and "Kids mode" showing confirms it opened.
        device.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(device.settle { device.texts().contains("Kids mode") })
    }

    /** Opens [parent]'s sub-actions, types [pin] into the PIN field and closes them again. */
    private fun enterPin(device: Device, parent: String, pin: String) {
        device.click(parent)
        // Takes the first child of Leanback's guided-actions sub-list as the PIN field under
        // parent; the !! fails the test if the sub-list isn't shown.
        device.click(device.view<ViewGroup>(androidx.leanback.R.id.guidedactions_sub_list)!!.getChildAt(0))
        device.typeAndDone(pin)
        // BACK closes the sub-actions so the screen's own buttons, such as TURN ON, can be
        // clicked.
        device.key(KeyEvent.KEYCODE_BACK)
    }

    @Test
    fun kidsModeOnWithAPinAndOff() {
        val device = home("1111222233334444", "1234")
        settings(device)
        device.click("Kids mode")
        assertTrue(device.settle { device.top is LeanbackKidsModeSettingActivity && device.texts().contains("TURN ON") })
        // The PIN set here, "2580", is the one the off step enters below, so the two must match.
        enterPin(device, "Require a PIN to turn off", "2580")
        device.click("TURN ON")
        assertTrue(device.settle { device.top is LeanbackHomeActivity })
        // ShadowToast keeps the latest toast shown, so this checks the message of the toggle just
        // made.
        assertEquals("Kids mode is on", ShadowToast.getTextOfLatestToast())
        assertTrue(Framework.instance.userPreferencesDataStore.isKidsModeEnabled())
        // With kids mode on, the Settings menu no longer offers Sign out; the check waits until
        // that entry is gone.
        assertTrue(device.settle { !device.texts().contains("Sign out") })

        device.click("Kids mode")
        assertTrue(device.settle { device.top is LeanbackKidsModeSettingActivity && device.texts().contains("TURN OFF") })
        // Turning off asks for the PIN under "Enter PIN" and must be given the one set above.
        enterPin(device, "Enter PIN", "2580")
        device.click("TURN OFF")
        assertTrue(device.settle { device.top is LeanbackHomeActivity })
        assertEquals("Kids mode is off", ShadowToast.getTextOfLatestToast())
        assertFalse(Framework.instance.userPreferencesDataStore.isKidsModeEnabled())
        assertTrue(device.settle { device.texts().contains("Sign out") })
    }

    @Test
    fun signOut() {
        val device = home("1111222233334444", "1234")
        settings(device)
        device.click("Sign out")
        // Sign out goes through a confirmation screen, and only its OK signs the user out.
        assertTrue(device.settle { device.top is LeanbackLogOutActivity && device.texts().contains("OK") })
        device.click("OK")
        assertTrue(device.settle { device.top is LeanbackAuthenticationActivity && device.texts().contains("Welcome to Soldavo") })
        // An empty authToken shows that sign-out cleared the stored session.
        assertEquals("", Framework.instance.user.authToken)
    }

    @Test
    fun termsOfUseForAPatronWhoHasNotAccepted() {
        // This card's patron hasn't accepted the terms, so after sign-in the terms screen takes
        // over from home.
        val device = home("9999000011112222", "0000")
        assertTrue(device.settle { device.top is LeanbackTermsOfUseActivity && device.texts().contains("Our terms of use have changed") })

        // The acceptance is made with the phone's own token, and the TV learns of it only when
        // Refresh is pressed.
        val token = TvJobs.phoneToken("9999000011112222", "0000")
        // Takes the latest terms' id from the JSON body with a regex on its first "id" field and
        // uses it in the accept path; the !! fails the test if the body holds no id.
        val doc = Regex("\"id\"\\s*:\\s*(\\d+)").find(TvJobs.phone("GET", "/core/v2/terms/latest", token).second)!!.groupValues[1]
        assertEquals(200, TvJobs.phone("POST", "/core/v2/terms/accept/$doc", token).first)
        device.click("Refresh")
        assertTrue(device.settle { device.top is LeanbackHomeActivity })
        // Waiting 3 seconds and checking again confirms the terms screen doesn't come back once
        // home shows.
        device.settle(3_000)
        assertTrue(device.top is LeanbackHomeActivity)
        assertTrue(device.texts().contains("You have no borrowed titles."))
    }
}
