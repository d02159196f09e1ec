/*
 * Signs in and opens HomeActivity so that its requests fill the http-cache database, then sends
 * ACTION_LOCALE_CHANGED and expects the http_cache table to be empty. cached() counts the rows
 * straight from the database file each time it is called.
 */
package com.soldavo.android.webservices.client.util

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.start.Device
import com.soldavo.android.ui.activity.HomeActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The system's LOCALE_CHANGED broadcast reaches the manifest's receiver, which drops the
 * HTTP cache that the home screen filled with answers in the old language.
 */
@RunWith(RobolectricTestRunner::class)
class LocaleChangedJobTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { Device.startServer() }
        @JvmStatic @AfterClass fun stop() = Device.stopServer()
    }

    @Test fun localeChangeDropsTheHttpCache() {
        val device = Device().install()
        runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
        device.open(Intent(device.app, HomeActivity::class.java))
        // A count above zero first shows the cache was filled, so the later zero means it was
        // cleared and not that it was never filled.
        assertTrue(device.settle { cached() > 0 })

        device.app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        assertTrue(device.settle { cached() == 0L })
    }

    private fun cached(): Long {
        val file = RuntimeEnvironment.getApplication().getDatabasePath("http-cache")
        // A missing database file counts as empty, so cached() can run before the app has created
        // the file.
        if (!file.exists()) return 0
        // The database is opened read-only and closed by use on every call, so the check never
        // holds it open between calls.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            return android.database.DatabaseUtils.queryNumEntries(db, "http_cache")
        }
    }
}
