/*
 * Drives the Compose TV email sign-in on a simulated television against a local server that is
 * started once for the class. The TV rewrite flag is set as a system property before the server
 * starts and is cleared after it stops. Each step waits on the screen's texts before going on. The
 * test types both fields, snapshots the form, signs in, then waits for the home rows and checks
 * which user is signed in.
 */
package com.soldavo.android.compose.tv

import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.activity.leanback.TvJobs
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
 * The Compose TV screens' email sign-in: from the TV launcher's welcome screen,
 * "Sign in with email", the patron's email and password typed in, then the home rows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ComposeTvEmailSignInJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() {
            // Set before startServer and before any device is installed, and cleared in stop, so
            // later test classes in the same JVM do not inherit the flag.
            System.setProperty("soldavo.flags", "release-android-tv-rewrite=true")
            Device.startServer()
        }
        @JvmStatic @AfterClass fun stop() {
            Device.stopServer()
            System.clearProperty("soldavo.flags")
        }
    }

    @Test
    fun signInWithEmailAndPassword() {
        val device = Device().install().television()
        TvJobs.launch(device)
        assertTrue(device.settle { device.top is ComposeTVActivity && device.texts().contains("Welcome to Soldavo") })
        device.click("Sign in with email")
        // The Password label appearing is what shows the email form has replaced the welcome
        // choices, so typing starts only after it.
        assertTrue(device.settle { device.texts().contains("Password") })
        assertTrue(device.typeInto("Email", "reader@example.org"))
        assertTrue(device.typeInto("Password", "reading"))
        device.picture("compose-tv-email")
        device.click("Sign in")
        // Given 15_000 rather than the default wait the other steps use, since the home rows
        // appear only after the sign-in round trip and the first row loads.
        assertTrue(device.settle(15_000) { device.texts().containsAll(listOf("Recommended for you", "The Long Crossing")) })
        assertEquals("1001", Framework.instance.user.userId)
    }
}
