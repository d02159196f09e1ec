/*
 * Keeps three separate SQLite files behind one SQLiteOpenHelper at version 1, chosen by `type`:
 * comic reading locations, offline license strings keyed by media key, and the last played audio
 * row. The file name is fixed in the superclass call through databaseName, and onCreate builds
 * only that store's tables. For the comic and license stores, onCreate also copies rows from a
 * legacy database and deletes that database. The public reads and writes open readableDatabase or
 * writableDatabase per call, catch every Throwable and fall back to a default or do nothing. The
 * `context` field holds either the App or a Branch$3 wrapper depending on type, so code that casts
 * it works only for its own store.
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
import io.branch.referral.`Branch$3`

/**
 * The database name has to be computed in the superclass constructor call, before any instance
 * field exists, which is why databaseName lives in the companion object.
 */
class ComicSQLiteOpenHelper(context: App, private val type: Int) : SQLiteOpenHelper(context, databaseName(type), null, 1), ComicDataStore {

    companion object {

        /**
         * Store codes matched against `type`; databaseName maps any value other than 1 or 2 to the
         * comic file.
         */
        private val TYPE_COMIC  = 0
        private val TYPE_OFFLINE_DATASTORE = 1
        private val TYPE_LAST_PLAY_AUDIO = 2

        /**
         * Column and table names for the audio store; the query in getLastPlayedAudioInfo spells
         * the same table name as a literal.
         */
        private val COLUMN_LAST_PLAY_AUDIO_INFO = "column_last_played_audio_info"
        private val COLUMN_LAST_PLAY_STATE = "column_last_played_state"
        private val TABLE_LAST_PLAY_AUDIO = "last_played_audio"

        private fun databaseName(type: Int): String = when(type) {
            TYPE_OFFLINE_DATASTORE -> "OfflineLicenseDataStore"
            TYPE_LAST_PLAY_AUDIO -> "com.soldavo.LastPlayedAudioDataStore"
            else -> "comic.datastore"
        }

        /**
         * Upsert: it first updates every row whose key matches, and inserts only when the update
         * touched no row, so a repeated key rewrites the existing row instead of adding a second
         * one. It takes the database as a parameter so the onCreate migration can pass the
         * database being created. All errors are swallowed.
         */
        @JvmStatic
        fun internalInsertLicenseKey(database: SQLiteDatabase, mediaKey: String, license: String) {
            try {
                val values = ContentValues()
                values.put("COLUMN_MEDIA_KEY", mediaKey)
                values.put("COLUMN_DATA", license)

                if (database.update("TABLE_OFFLINE_LICENSE", values, "COLUMN_MEDIA_KEY = ?", arrayOf(mediaKey)) == 0) {
                    database.insert("TABLE_OFFLINE_LICENSE", null, values)
                }
            } catch (ignored: Throwable) {
            }
        }

        /**
         * Reads by column name from TEXT columns, which SQLite converts to numbers for getLong and
         * getInt. A missing column gives index -1 and makes the getter throw, and the callers
         * catch that.
         */
        @JvmStatic
        fun toComicLocation(cursor: Cursor): ComicLocation {
            val timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"))
            val page = cursor.getInt(cursor.getColumnIndex("page"))
            val panel = cursor.getInt(cursor.getColumnIndex("panel"))
            val percentComplete = cursor.getInt(cursor.getColumnIndex("percent_complete"))
            return ComicLocation(page, panel, percentComplete, timestamp)
        }
    }

    // the last played audio datastore keeps its Gson holder here instead of the app context
    private val context: Any = if (type == TYPE_LAST_PLAY_AUDIO) `Branch$3`(6) else context

    /**
     * Runs only when the database file is first created; a null database leaves it without tables.
     */
    override fun onCreate(database: SQLiteDatabase?) {
        if (database == null) {
            return
        }

        // Types other than 0 and 1 get the last played audio table.
        when(type) {
            TYPE_COMIC -> onCreateComicSQLiteOpenHelper(database)
            TYPE_OFFLINE_DATASTORE -> onCreateOfflineLicenseSQLiteOpenHelper(database)
            else -> onCreateLastPlayedAudioSQLiteOpenHelper(database)
        }
    }

    /**
     * All three upgrade branches are empty, which is enough while the version passed to the
     * superclass stays 1.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        when(type) {
            TYPE_COMIC -> onUpgradeComicSQLiteOpenHelper(db, oldVersion, newVersion)
            TYPE_OFFLINE_DATASTORE -> onUpgradeOfflineLicenseSQLiteOpenHelper(db, oldVersion, newVersion)
            else -> onUpgradeLastPlayedAudioSQLiteOpenHelper(db, oldVersion, newVersion)
        }
    }

    /**
     * Both tables use TEXT columns with no key or unique constraint, so content_id stays unique
     * only because setLastLocation updates before it inserts.
     */
    private fun onCreateComicSQLiteOpenHelper(database: SQLiteDatabase) {
        database.execSQL(
                "CREATE TABLE preferences(" +
                        "preference TEXT, " +
                        "value TEXT" +
                        ");"
        )

        // create the last_location table for comic reader
        database.execSQL(
                "CREATE TABLE last_location(" +
                        "content_id TEXT, " +
                        "timestamp TEXT, " +
                        "percent_complete TEXT, " +
                        "page TEXT, " +
                        "panel TEXT, " +
                        "modified_offline TEXT" +
                        ");"
        )

        // The cast holds only for the non-audio types, where `context` was set to the App.
        val context = this.context as App

        // migrate locations from the old comic database, then delete it
        try {
            // openOrCreateDatabase creates an empty file when none exists, and its version is then
            // 0. That takes the branch below, which closes and deletes the file without copying
            // anything.
            val comicDb = context.openOrCreateDatabase("hoopla.ComicReader", Context.MODE_PRIVATE, null)
            // Legacy databases below version 3 are discarded without migration.
            if (comicDb.version < 3) {
                try {
                    comicDb.close()
                } catch (ignored: Throwable) {
                }

                try {
                    context.deleteDatabase("hoopla.ComicReader")
                } catch (e: Throwable) {
                }

                return
            }

            // read data from the Location table in the old datastore
            var cursor: Cursor? = null
            try {
                cursor = comicDb.query("Location", null, null, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            // pages in the old datastore are 1-based
                            var page = cursor.getInt(cursor.getColumnIndex("page"))
                            // Converts to 0-based pages: old page 5 becomes 4, and old pages 1, 0
                            // or -3 all become 0.
                            if (page < 1) {
                                page = 0
                            } else {
                                page -= 1
                            }

                            // The old row's panel is never read, so the migrated panel is always 0
                            // and modified_offline starts as "0".
                            val fileRow = ContentValues()
                            fileRow.put("content_id", cursor.getString(cursor.getColumnIndex("contentid")))
                            fileRow.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")))
                            fileRow.put("percent_complete", cursor.getInt(cursor.getColumnIndex("percentComplete")))
                            fileRow.put("modified_offline", "0")
                            fileRow.put("page", page)
                            fileRow.put("panel", 0)

                            // A plain insert is enough because the table was created empty moments
                            // ago. A failing row is skipped by the inner catch, and the loop goes
                            // on to the next one.
                            database.insert("last_location", null, fileRow)
                        } catch (e: Throwable) {
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Throwable) {
            } finally {
                try {
                    cursor?.close()
                } catch (e: Throwable) {
                }

            }

            try {
                cursor = null
                // The second pass only updates rows written by the first pass, matched on
                // contentid, and marks them modified_offline "1". A contentid that appears only in
                // OfflineModifiedLocation produces no row.
                cursor = comicDb.query("OfflineModifiedLocation", null, null, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            val contentId = cursor.getString(cursor.getColumnIndex("contentid"))

                            // pages in the old datastore are 1-based
                            var page = cursor.getInt(cursor.getColumnIndex("page"))
                            if (page < 1) {
                                page = 0
                            } else {
                                page -= 1
                            }

                            val fileRow = ContentValues()
                            fileRow.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")))
                            fileRow.put("percent_complete", cursor.getInt(cursor.getColumnIndex("percentComplete")))
                            fileRow.put("modified_offline", "1")
                            fileRow.put("page", page)
                            fileRow.put("panel", 0)

                            database.update("last_location", fileRow, "content_id = ?", arrayOf(contentId))
                        } catch (e: Throwable) {
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Throwable) {
            } finally {
                try {
                    cursor?.close()
                } catch (e: Throwable) {
                }

            }

            // The legacy file is closed before it is deleted, and both steps run even when one of
            // the copy passes failed.
            try {
                comicDb.close()
            } catch (ignored: Throwable) {
            }

            try {
                context.deleteDatabase("hoopla.ComicReader")
            } catch (e: Throwable) {
            }

        } catch (th: Throwable) {
        }
    }

    private fun onUpgradeComicSQLiteOpenHelper(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * After creating the license table, copies each media_key and license pair from
     * DASHLicenseData in the legacy DASH video database.
     */
    private fun onCreateOfflineLicenseSQLiteOpenHelper(database: SQLiteDatabase) {
        database.execSQL("CREATE TABLE TABLE_OFFLINE_LICENSE(" +
                "COLUMN_MEDIA_KEY TEXT, " +
                "COLUMN_DATA TEXT" +
                ");"
        )

        val context = this.context as App

        var cursor: Cursor? = null
        var dashVideoDb: SQLiteDatabase? = null

        try {
            dashVideoDb = context.openOrCreateDatabase("hoopla.dash_video", Context.MODE_PRIVATE, null)
            // If the legacy table is missing, this throws into the catch below; the finally blocks
            // still close the cursor and delete the file.
            cursor = dashVideoDb!!.query("DASHLicenseData", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A null media_key or license fails the non-null String declaration and
                    // throws. That ends the copy at this row, and the rows copied before it stay.
                    val mediaKey: String = cursor.getString(cursor.getColumnIndex("media_key"))
                    val license: String = cursor.getString(cursor.getColumnIndex("license"))

                    internalInsertLicenseKey(database, mediaKey, license)
                } while (cursor.moveToNext())
            }
        } catch (ignored: Throwable) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close()
                } catch (ignored: Throwable) {
                }

            }
        }

        try {
            if (dashVideoDb != null) {
                try {
                    dashVideoDb.close()
                } catch (ignored: Throwable) {
                }

            }
        } finally {
            // Because this delete sits in a finally, the legacy file is removed whether or not the
            // copy succeeded.
            try {
                context.deleteDatabase("hoopla.dash_video")
            } catch (ignored: Throwable) {
            }

        }
    }

    private fun onUpgradeOfflineLicenseSQLiteOpenHelper(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Two TEXT columns and no key; updateLastPlayedState treats the table as holding a single row.
     */
    private fun onCreateLastPlayedAudioSQLiteOpenHelper(db: SQLiteDatabase) {
        db.execSQL(
                "CREATE TABLE $TABLE_LAST_PLAY_AUDIO (" +
                        "$COLUMN_LAST_PLAY_AUDIO_INFO TEXT, " +
                        "$COLUMN_LAST_PLAY_STATE TEXT" +
                        "); "
        )
    }

    private fun onUpgradeLastPlayedAudioSQLiteOpenHelper(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Looks up the row by the id's decimal string and returns the default ComicLocation() when
     * there is no row or anything throws.
     */
    override fun getLastLocation(contentId: Long): ComicLocation {
        var cursor: Cursor? = null
        var location: ComicLocation? = null

        try {
            cursor = readableDatabase.query(
                "last_location",
                null,
                "content_id = ?",
                arrayOf(contentId.toString()),
                null,
                null,
                null
            )

            // Only the first matching row is read, should several share the content id.
            if (cursor != null && cursor!!.moveToFirst()) {
                location = toComicLocation(cursor)
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {
            }

        }

        return location ?: ComicLocation()
    }

    /**
     * Upsert keyed on content_id. The Long is stored into a TEXT-affinity column, so 42 is saved
     * as '42' and later matches the string "42" in the update and in getLastLocation.
     */
    override fun setLastLocation(contentId: Long, location: ComicLocation, modifiedOffline: Boolean) {
        try {
            val values = ContentValues()
            values.put("content_id", contentId)
            values.put("timestamp", location.timestamp)
            values.put("percent_complete", location.percentComplete)
            values.put("modified_offline", if (modifiedOffline) "1" else "0")
            values.put("page", location.page)
            values.put("panel", location.panel)

            val db = writableDatabase
            if (db.update("last_location", values, "content_id = ?", arrayOf(contentId.toString())) == 0) {
                db.insert("last_location", null, values)
            }
        } catch (ignored: Throwable) {
        }

    }

    /**
     * Reads the first row's info column as JSON with the Gson held in the wrapper's `this$0`. The
     * cast fails for any type other than the audio store, and that or any parse error yields null.
     */
    fun getLastPlayedAudioInfo(): LastPlayedAudioInfo? {
        var lastPlayedAudioInfo: LastPlayedAudioInfo? = null
        var cursor: Cursor? = null

        try {
            cursor = readableDatabase.query(
                "last_played_audio",
                null,
                null,
                null,
                null,
                null,
                null
            )

            if (cursor!!.moveToFirst()) {
                val value: String = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LAST_PLAY_AUDIO_INFO))
                try {
                    lastPlayedAudioInfo = ((context as `Branch$3`).`this$0` as Gson).fromJson(value, LastPlayedAudioInfo::class.java)
                } catch (ignored: Throwable) {
                }

            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {
            }

        }

        return lastPlayedAudioInfo
    }

    /**
     * The update has no where clause, so it sets the state on every row. A count of exactly 1
     * stops there. A count of 0 on an empty table inserts a row holding only the state, and a
     * count of 2 also inserts, giving a third row.
     */
    fun updateLastPlayedState(lastPlayedState: LastPlayedState) {
        try {
            val values = ContentValues()
            values.put(COLUMN_LAST_PLAY_STATE, lastPlayedState.name)

            val db = writableDatabase
            if (db.update(TABLE_LAST_PLAY_AUDIO, values, null, arrayOf()) != 1) {
                db.insert(TABLE_LAST_PLAY_AUDIO, null, values)
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Starts as an empty string, which is returned when no row matches or the query throws. A null
     * stored value comes back as null.
     */
    fun getOfflineLicenseKey(mediaKey: String): String? {
        var license: String? = ""
        var cursor: Cursor? = null

        try {
            cursor = readableDatabase.query(
                "TABLE_OFFLINE_LICENSE",
                null,
                "COLUMN_MEDIA_KEY = ?",
                arrayOf(mediaKey),
                null,
                null,
                null
            )

            if (cursor != null && cursor.moveToFirst()) {
                license = cursor.getString(cursor.getColumnIndex("COLUMN_DATA"))
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {
            }

        }

        return license
    }


    /**
     * Opening writableDatabase can throw before the upsert's own catch applies, so this outer
     * catch covers that.
     */
    fun setOfflineLicenseKey(mediaKey: String, license: String) {
        try {
            internalInsertLicenseKey(writableDatabase, mediaKey, license)
        } catch (ignored: Throwable) {
        }

    }


    /**
     * Removes every row for the key, including duplicates.
     */
    fun deleteOfflineLicenseKey(mediaKey: String) {
        try {
            writableDatabase.delete("TABLE_OFFLINE_LICENSE", "COLUMN_MEDIA_KEY = ?", arrayOf(mediaKey))
        } catch (ignored: Throwable) {
        }

    }
}
