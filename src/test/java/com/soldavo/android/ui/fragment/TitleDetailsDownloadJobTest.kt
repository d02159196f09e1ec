/*
 * Runs one path on title 101: sign in through the app's own authentication, open the title through
 * a VIEW link sent to HomeActivity, borrow it after the confirmation, file a problem report, then
 * start a download. The server side is checked in StubServer.received, the log of requests the
 * stub server has taken, and the disk through the download manager's location for m101.
 */
package com.soldavo.android.ui.fragment

import android.content.Intent
import android.net.Uri
import com.soldavo.android.R
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.stubserver.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From title details, signed in as the stand-in's reader, on an ebook just borrowed:
 * report a problem with it, then download it. The download gets its URL and stops at the licence
 * key, which the stand-in's licence base refuses, so nothing stays on disk.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TitleDetailsDownloadJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test fun reportAProblemThenDownload() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        // Setting the class on an ACTION_VIEW Intent sends the title link straight to
        // HomeActivity, the way an incoming link arrives.
        device.open(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.soldavo.example/title/101")).setClass(device.app, HomeActivity::class.java))
        assertTrue(device.settle(20_000) { device.view("Borrow") != null })
        device.click("Borrow")
        // The confirmation is matched with endsWith because the dialog's text can carry words
        // before the question.
        assertTrue(device.settle { device.texts().any { it.endsWith("Are you sure you want to borrow this title?") } })
        // This Borrow is the dialog's button; the first click only opened the dialog.
        device.click("Borrow")
        assertTrue(device.settle { device.view("Download") != null })

        device.click("Having trouble? Report a problem")
        assertTrue(device.settle { device.view<android.view.View>(R.id.ebook_error_1) != null })
        device.click(device.view<android.view.View>(R.id.ebook_error_1)!!)
        device.type(R.id.report_error_note, "The cover is upside down.")
        device.click(device.view<android.view.View>(R.id.submit_error)!!)
        assertTrue(device.settle { device.texts().contains("Thanks for letting us know. We'll look into it.") })
        assertTrue(StubServer.received().toString(), device.settle { StubServer.received().any { it.contains("/core/patrons/errors") && it.contains("note=The+cover+is+upside+down.") } })
        // OK closes the thanks dialog and back leaves the report screen, so the details with
        // Download are on top again.
        device.click("OK")
        device.back()

        assertTrue(device.settle { device.view("Download") != null })
        device.click("Download")
        // A request for the key of 101 shows the download got past fetching its URL.
        assertTrue(device.texts().toString(), device.settle(20_000) { StubServer.received().any { it.contains("/license/downloads/book/key/101") } })
        assertTrue(device.texts().toString(), device.settle { device.texts().contains("The stand-in server issues no licences or keys.") })
        val downloads = File(runBlocking { Framework.instance.downloadManager.createDownloadLocation("m101") })
        // Passes when the folder was never made or holds no files; listFiles can return null,
        // which isNullOrEmpty counts as empty.
        assertTrue(downloads.path, !downloads.exists() || downloads.listFiles().isNullOrEmpty())
    }
}
