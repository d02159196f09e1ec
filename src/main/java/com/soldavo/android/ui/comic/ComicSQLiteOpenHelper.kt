/*
 * Backs three separate SQLite files with one SQLiteOpenHelper at version 1 and exposes them
 * through the comic, offline-license and last-played-audio data store interfaces. classId fixes
 * both the file name and which tables onCreate builds. For the comic and license stores, onCreate
 * first copies rows out of a legacy database and then deletes it; the onUpgrade branches are
 * empty. The public reads and writes open readableDatabase or writableDatabase per call, swallow
 * failures and return an empty or default value. A sync can read the locations marked
 * modified_offline "1" through allOfflineLastLocations and then clear them with
 * deleteAllOfflineLastLocations, so calling the delete first loses them.
 */
package com.soldavo.android.ui.comic

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.soldavo.android.app.App
import com.soldavo.android.audio.LastPlayedAudioInfo
import com.soldavo.android.audio.LastPlayedState
import com.soldavo.android.sqlite.LastPlayedAudioDataStore
import com.soldavo.android.sqlite.OfflineLicenseDataStore
import com.soldavo.android.util.JsonUtil

// classId picks the store this helper serves: comic locations (default), offline licenses or the last played audio.
class ComicSQLiteOpenHelper(app: App, val classId: Int) :
    SQLiteOpenHelper(app, (if (classId == AUDIO_DATA_STORE) {
        "com.soldavo.LastPlayedAudioDataStore"
    } else if (classId == OFFLINE_LICENSE_DATA_STORE) {
        "OfflineLicenseDataStore"
    } else {
        "comic.datastore"
    }), null, 1), ComicDataStore, OfflineLicenseDataStore, LastPlayedAudioDataStore {

    // For the audio store this holds the JsonUtil that reads the stored JSON. For the other stores
    // it holds the App, which the onCreate migrations cast back.
    val context: Any

    // Any classId other than 1 or 2, including 0, selects the comic store.
    companion object {
        private const val OFFLINE_LICENSE_DATA_STORE = 1
        private const val AUDIO_DATA_STORE = 2

        /**
         * Upsert: it updates every row with this media key and inserts only when none matched. The
         * database is a parameter so the onCreate migration can pass the one being created. Any
         * failure is swallowed.
         */
        fun internalInsertLicenseKey(sqLiteDatabase: SQLiteDatabase, mediaKey: String, data: String) {
            try {
                val cv = ContentValues()
                cv.put("COLUMN_MEDIA_KEY", mediaKey)
                cv.put("COLUMN_DATA", data)
                val updateCount = sqLiteDatabase.update("TABLE_OFFLINE_LICENSE", cv, "COLUMN_MEDIA_KEY = ?", arrayOf(mediaKey))
                if (updateCount == 0) sqLiteDatabase.insert("TABLE_OFFLINE_LICENSE", null, cv)
            } catch (ignored: Throwable) {}
        }

        /**
         * Columns are declared TEXT but read with getLong/getInt, relying on SQLite converting the
         * stored text to numbers. Argument order follows the ComicLocation constructor: page,
         * panel, percent complete, timestamp.
         */
        fun toComicLocation(cursor: Cursor) = ComicLocation(
            cursor.getInt(cursor.getColumnIndex("page")),
            cursor.getInt(cursor.getColumnIndex("panel")),
            cursor.getInt(cursor.getColumnIndex("percent_complete")),
            cursor.getLong(cursor.getColumnIndex("timestamp"))
        )
    }

    // The offline-license and comic branches both store the App; only the audio store gets a
    // JsonUtil.
    init {
        context = when (classId) {
            AUDIO_DATA_STORE -> JsonUtil()
            OFFLINE_LICENSE_DATA_STORE -> app
            else -> app
        }
    }

    // Runs once, when the database file is first created; a null database creates nothing.
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        when (classId) {
            AUDIO_DATA_STORE -> sqLiteDatabase?.onCreateLastPlayedAudioSQLiteOpenHelper()
            OFFLINE_LICENSE_DATA_STORE -> sqLiteDatabase?.onCreateOfflineLicenseSQLiteOpenHelper()
            else -> sqLiteDatabase?.onCreateComicSQLiteOpenHelper()

        }
    }

    // No key or constraint; updateLastPlayedState keeps the table at one row by inserting only
    // when its update does not hit exactly one row.
    private fun SQLiteDatabase.onCreateLastPlayedAudioSQLiteOpenHelper() {
        execSQL("CREATE TABLE last_played_audio (" +
                "column_last_played_audio_info TEXT, " +
                "column_last_played_state TEXT); ")
    }

    // Moves licenses from the legacy DASH video database into the new table, then deletes that database.
    private fun SQLiteDatabase.onCreateOfflineLicenseSQLiteOpenHelper() {
        execSQL("CREATE TABLE TABLE_OFFLINE_LICENSE(" +
                "COLUMN_MEDIA_KEY TEXT, " +
                "COLUMN_DATA TEXT);")
        val app = context as App
        var database: SQLiteDatabase? = null
        try {
            // openOrCreateDatabase creates an empty file when none exists. The query then throws
            // on the missing DASHLicenseData table, the catch swallows it, and the file is still
            // deleted below.
            database = app.openOrCreateDatabase("hoopla.dash_video", Context.MODE_PRIVATE, null)
            val cursor = database.query("DASHLicenseData", null, null, null, null, null, null)
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // A null value here fails the non-null parameter of
                        // internalInsertLicenseKey and throws. That ends the copy at this row, and
                        // the rows already inserted stay.
                        val mediaKey = cursor.getString(cursor.getColumnIndex("media_key"))
                        val data = cursor.getString(cursor.getColumnIndex("license"))
                        internalInsertLicenseKey(this, mediaKey, data)
                    } while (cursor.moveToNext())
                }
            } finally {
                try {
                    cursor.close()
                } catch (ignored: Throwable) {}
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                database?.close()
            } catch (ignored: Throwable) {}
        }
        try {
            // Runs even when the copy failed part way.
            app.deleteDatabase("hoopla.dash_video")
        } catch (ignored: Throwable) {}
    }

    // Copies reading locations from the legacy comic reader database, then deletes that database.
    private fun SQLiteDatabase.onCreateComicSQLiteOpenHelper() {
        execSQL("CREATE TABLE preferences" +
                "(" +
                "preference TEXT," +
                " value TEXT" +
                ");")
        execSQL("CREATE TABLE last_location" +
                "(" +
                "content_id TEXT," +
                " timestamp TEXT," +
                " percent_complete TEXT," +
                " page TEXT," +
                " panel TEXT," +
                " modified_offline TEXT" +
                ");")
        val app = context as App
        var database: SQLiteDatabase? = null
        try {
            // A missing legacy file is created empty with version 0, which skips the copy; the
            // empty file is then closed and deleted.
            database = app.openOrCreateDatabase("hoopla.ComicReader", Context.MODE_PRIVATE, null)
            val version = database.version
            if (version >= 3) {
                // Order matters: copyOfflineModifiedLocations only updates rows that copyLocations
                // has already inserted.
                copyLocations(this, database)
                copyOfflineModifiedLocations(this, database)
            }
        } catch (ignored: Throwable) {
            // The legacy database could not be opened or read; it is left in place.
            return
        }
        try {
            database?.close()
        } catch (ignored: Throwable) {}
        try {
            app.deleteDatabase("hoopla.ComicReader")
        } catch (ignored: Throwable) {}
    }

    // Inserts one last_location row per legacy Location row; a row that throws is skipped and the
    // loop continues.
    private fun copyLocations(thisDb: SQLiteDatabase, otherDb: SQLiteDatabase) {
        try {
            val cursor = otherDb.query("Location", null, null, null, null, null, null)
            try {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            val contentId = cursor.getString(cursor.getColumnIndex("contentid"))
                            val timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"))
                            val percentComplete = cursor.getInt(cursor.getColumnIndex("percentComplete"))
                            val oldPageValue = cursor.getInt(cursor.getColumnIndex("page"))
                            // Converts the 1-based legacy page: 5 becomes 4, and 1, 0 or -2 become
                            // 0.
                            val page = if (oldPageValue < 1) 0 else oldPageValue - 1
                            // The legacy panel column is not read, so every migrated location
                            // starts at panel 0.
                            val panel = 0
                            val cv = ContentValues()
                            cv.put("content_id", contentId)
                            cv.put("timestamp", timestamp)
                            cv.put("percent_complete", percentComplete)
                            cv.put("modified_offline", "0")
                            cv.put("page", page)
                            cv.put("panel", panel)
                            thisDb.insert("last_location", null, cv)
                        } catch (ignored: Throwable) { }
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor.close()
            }
        } catch (ignored: Throwable) { }
    }

    // Marks migrated rows as modified offline and overwrites their timestamp, percent and page
    // from the legacy OfflineModifiedLocation table. content_id is left out of the values, so the
    // matched row keeps its id. A contentid with no copied Location row gains nothing.
    private fun copyOfflineModifiedLocations(thisDb: SQLiteDatabase, otherDb: SQLiteDatabase) {
        try {
            val cursor = otherDb.query("OfflineModifiedLocation", null, null, null, null, null, null)
            try {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            val contentId = cursor.getString(cursor.getColumnIndex("contentid"))
                            val timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"))
                            val percentComplete = cursor.getInt(cursor.getColumnIndex("percentComplete"))
                            val oldPageValue = cursor.getInt(cursor.getColumnIndex("page"))
                            val page = if (oldPageValue < 1) 0 else oldPageValue - 1
                            val panel = 0
                            val cv = ContentValues()
                            cv.put("timestamp", timestamp)
                            cv.put("percent_complete", percentComplete)
                            cv.put("modified_offline", "1")
                            cv.put("page", page)
                            cv.put("panel", panel)
                            thisDb.update("last_location",
                                    cv, "content_id = ?",
                                    arrayOf(contentId))
                        } catch (ignored: Throwable) { }
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor.close()
            }
        } catch (ignored: Throwable) { }
    }

    // All three branches are empty while the version stays 1.
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        when (classId) {
            AUDIO_DATA_STORE -> sqLiteDatabase?.onUpgradeLastPlayedAudioSQLiteOpenHelper(oldVersion, newVersion)
            OFFLINE_LICENSE_DATA_STORE -> sqLiteDatabase?.onUpgradeOfflineLicenseSQLiteOpenHelper(oldVersion, newVersion)
            else -> sqLiteDatabase?.onUpgradeComicSQLiteOpenHelper(oldVersion, newVersion)
        }
    }

    private fun SQLiteDatabase.onUpgradeLastPlayedAudioSQLiteOpenHelper(oldVersion: Int, newVersion: Int) {

    }

    private fun SQLiteDatabase.onUpgradeOfflineLicenseSQLiteOpenHelper(oldVersion: Int, newVersion: Int) {
    }

    private fun SQLiteDatabase.onUpgradeComicSQLiteOpenHelper(oldVersion: Int, newVersion: Int) {
    }

    // Opening writableDatabase can throw outside the upsert's own catch; this catch swallows that.
    override fun setOfflineLicenseKey(mediaKey: String, key: String) {
        try {
            val db = writableDatabase
            internalInsertLicenseKey(db, mediaKey, key)
        } catch (ignored: Throwable) {}
    }

    // Returns an empty string when no row matches or the query throws; only the first matching row
    // is read.
    override fun getOfflineLicenseKey(mediaKey: String): String {
        var out = ""
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("TABLE_OFFLINE_LICENSE", null,
                    "COLUMN_MEDIA_KEY = ?", arrayOf(mediaKey), null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    out = cursor.getString(cursor.getColumnIndex("COLUMN_DATA"))
                }
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {}
        }
        return out
    }

    // Deletes every row for the key.
    override fun deleteOfflineLicenseKey(mediaKey: String) {
        try {
            val db = writableDatabase
            db.delete("TABLE_OFFLINE_LICENSE", "COLUMN_MEDIA_KEY = ?", arrayOf(mediaKey))
        } catch (ignored: Throwable) {}
    }

    // Passing null as the where clause removes every license row.
    override fun deleteAllOfflineLicenses() {
        try {
            writableDatabase.delete("TABLE_OFFLINE_LICENSE", null, null)
        } catch (ignored: Throwable) {}
    }

    // Upsert on content_id. The Long goes into a TEXT-affinity column, so 42 is stored as '42' and
    // matches the "42" used in the update and in getLastLocation. The values are built outside the
    // try, and only the database work is guarded.
    override fun setLastLocation(contentId: Long, location: ComicLocation, saveAsModifiedOffline: Boolean) {
        val cv = ContentValues()
        cv.put("content_id", contentId)
        cv.put("timestamp", location.timestamp)
        cv.put("percent_complete", location.percentComplete)
        cv.put("modified_offline", if (saveAsModifiedOffline) "1" else "0")
        cv.put("page", location.page)
        cv.put("panel", location.panel)
        try {
            val db = writableDatabase
            val updateCount = db.update("last_location", cv, "content_id = ?", arrayOf(contentId.toString()))
            if (updateCount == 0) db.insert("last_location", null, cv)
        } catch (ignored: Throwable) {}
    }

    // Falls back to page 0, panel 0, percent 0 and timestamp 0 when no row matches or anything
    // throws.
    override fun getLastLocation(contentId: Long): ComicLocation {
        var comicLocation = ComicLocation(0, 0, 0, 0L)
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("last_location", null,
                    "content_id = ?", arrayOf(contentId.toString()), null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    comicLocation = toComicLocation(cursor)
                }
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {}
        }
        return comicLocation
    }

    /**
     * Locations saved while offline (modified_offline "1"), by content id, for the offline sync
     * to send. Errors return what was read so far.
     */
    val allOfflineLastLocations: Map<Long, ComicLocation>
        get() {
            // LinkedHashMap keeps the cursor order. If a content id appears twice, its later
            // location replaces the earlier value but keeps the first position.
            val result = LinkedHashMap<Long, ComicLocation>()
            var cursor: Cursor? = null
            try {
                cursor = readableDatabase.query("last_location", null, "modified_offline = ?", arrayOf("1"), null, null, null)
                // A fresh cursor sits before the first row, so moveToNext alone visits every row.
                while (cursor.moveToNext()) {
                    // The TEXT id is parsed with toLong, so a non-numeric id throws
                    // NumberFormatException and ends the loop.
                    result[cursor.getString(cursor.getColumnIndexOrThrow("content_id")).toLong()] = toComicLocation(cursor)
                }
            } catch (ignored: Throwable) {
            }
            // The close sits after the catch rather than in a finally, and it runs on both the
            // normal and the failing path.
            try {
                cursor?.close()
            } catch (ignored: Throwable) {}
            return result
        }

    // Drops the locations saved while offline once the sync has sent them.
    fun deleteAllOfflineLastLocations() {
        try {
            writableDatabase.delete("last_location", "modified_offline = ?", arrayOf("1"))
        } catch (ignored: Throwable) {}
    }

    // Sets the state on every row, because the update has no where clause. A count of exactly 1
    // stops there. An empty table (count 0) gets a new row carrying only the state, and a count of
    // 2 also triggers an insert.
    override fun updateLastPlayedState(lastPlayedState: LastPlayedState) {
        try {
            val cv = ContentValues()
            cv.put("column_last_played_state", lastPlayedState.name)
            val db = writableDatabase
            if (db.update("last_played_audio", cv, null, arrayOf()) != 1) {
                db.insert("last_played_audio", null, cv)
            }
        } catch (ignored: Throwable) {}
    }

    override fun getLastPlayedAudioInfo(): LastPlayedAudioInfo? {
        var lastPlayedAudioInfo: LastPlayedAudioInfo? = null
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("last_played_audio", null, null, null, null, null, null)
            if (cursor.moveToFirst()) {
                // The cast holds only for the audio store. It is reached only when a row exists,
                // and it throws for the other stores, which the outer catch turns into null.
                val jsonUtil = context as JsonUtil
                val lastPlayedAudioInfoJson = cursor.getString(cursor.getColumnIndexOrThrow("column_last_played_audio_info"))
                try {
                    // A malformed JSON value leaves the result null instead of failing the read.
                    lastPlayedAudioInfo = jsonUtil.fromJson(LastPlayedAudioInfo::class.java, lastPlayedAudioInfoJson)
                } catch (ignored: Throwable) {}
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {}
        }
        return lastPlayedAudioInfo
    }
}
