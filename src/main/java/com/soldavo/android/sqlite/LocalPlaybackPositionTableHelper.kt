/*
 * Keeps one playback position per content id in the SQLite table PlaybackPosition and serves it
 * through PlaybackPositionDataService. save updates the row for the id or inserts one stamped with
 * the current time, and sets an offline flag. fetch reads a row back and lets finishFetch fill
 * missing fields with defaults. fetchAllOfflinePositions returns the flagged rows and can reset
 * the flag. onCreate and onUpgrade build the table; the upgrade from schema 4 copies old rows and
 * rebuilds the flag from the separate OfflinePlaybackPosition table. Every database error is
 * swallowed, so callers get defaults or partial results instead of exceptions.
 */
package com.soldavo.android.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.hls.PlaybackPositionDataService

class LocalPlaybackPositionTableHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version), PlaybackPositionDataService {

    override fun onCreate(database: SQLiteDatabase?) {
        if (database == null) {
            return
        }
        try {
            // The table has no primary key or unique constraint on contentId, so one row per id is
            // kept only by save updating before it inserts.
            database.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
        } catch (e: Throwable) {
        }
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database == null) {
            return
        }
        // Schemas older than 4 are discarded: both tables are dropped and PlaybackPosition is
        // recreated empty, so stored positions and offline flags are lost. Each drop has its own
        // try, so a missing table does not stop the create.
        if (oldVersion < 4) {
            try {
                database.execSQL("DROP TABLE PlaybackPosition")
            } catch (ignored: Throwable) {
            }
            try {
                database.execSQL("DROP TABLE OfflinePlaybackPosition")
            } catch (ignored: Throwable) {
            }
            try {
                database.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
            } catch (ignored: Throwable) {
            }
        } else if (oldVersion == 4) {
            try {
                // Renaming keeps the old rows readable while a table with the current columns
                // takes the original name.
                database.execSQL("ALTER TABLE PlaybackPosition RENAME TO temp_PlaybackPosition")
                try {
                    database.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
                } catch (ignored: Throwable) {
                }
                // Only contentId and seconds are copied. The next two statements set timestamp and
                // modifiedoffline to 0 on every copied row, and percentComplete is left null.
                database.execSQL("INSERT INTO PlaybackPosition (contentId, seconds) SELECT contentId, seconds FROM temp_PlaybackPosition;")
                database.execSQL("UPDATE PlaybackPosition SET timestamp = 0")
                database.execSQL("UPDATE PlaybackPosition SET modifiedoffline = 0")
                val cursor = database.query(
                    "OfflinePlaybackPosition",
                    arrayOf("contentId"), null, null, null, null, null
                )
                // Each contentId listed in OfflinePlaybackPosition marks its copied row as
                // modified offline, so positions that had not been sent stay pending.
                if (cursor.moveToFirst()) {
                    do {
                        database.execSQL("UPDATE PlaybackPosition SET modifiedoffline = 1 WHERE contentId = ?", arrayOf<Any?>(cursor.getString(0)))
                    } while (cursor.moveToNext())
                }
                cursor.close()
                // The old tables are dropped only after the copy has finished.
                database.execSQL("DROP TABLE " + "temp_" + "PlaybackPosition")
                database.execSQL("DROP TABLE OfflinePlaybackPosition")
            } catch (e: Throwable) {
                // Any failure in the rebuild falls back to the same reset used for schemas older
                // than 4, and the stored positions are lost.
                try {
                    database.execSQL("DROP TABLE PlaybackPosition")
                } catch (ignored: Throwable) {
                }
                try {
                    database.execSQL("DROP TABLE OfflinePlaybackPosition")
                } catch (ignored: Throwable) {
                }
                try {
                    database.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
                } catch (ignored: Throwable) {
                }
            }
            try {
                database.execSQL("ALTER TABLE PlaybackPosition ADD COLUMN percentComplete INTEGER;")
            } catch (ignored: Throwable) {
            }
        } else {
            // Schemas above 4 only need the percentComplete column. The error raised when the
            // column already exists is ignored.
            try {
                database.execSQL("ALTER TABLE PlaybackPosition ADD COLUMN percentComplete INTEGER;")
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * If contentId is null, no row matches, or the read fails, the result carries the given
     * contentId with seconds 0 and timestamp 0. For example, fetch(42) with no stored row returns
     * contentId 42, seconds 0, timestamp 0.
     */
    override fun fetch(contentId: Long?): PlaybackPosition {
        val playbackPosition = PlaybackPosition()
        if (contentId == null) {
            return finishFetch(playbackPosition, contentId)
        }
        var cursor: Cursor? = null
        try {
            val database = readableDatabase
            cursor = database.query(
                "PlaybackPosition", null,
                "contentId = ?", arrayOf(contentId.toString()), null, null, null
            )
            // Only the first matching row is read. If duplicate rows exist, SQLite decides which
            // one comes first.
            if (cursor.moveToFirst()) {
                // contentId is stored as TEXT and converted back with toLong. A non-numeric value
                // throws, the error is swallowed, and finishFetch then supplies the requested id.
                playbackPosition.contentId = cursor.getString(cursor.getColumnIndex("contentId")).toLong()
                playbackPosition.seconds = cursor.getInt(cursor.getColumnIndex("seconds"))
                // The REAL timestamp column is read with getLong, so any fractional part is
                // dropped; save only writes whole milliseconds.
                playbackPosition.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"))
                playbackPosition.percentComplete = cursor.getInt(cursor.getColumnIndex("percentComplete"))
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {
            }
        }
        return finishFetch(playbackPosition, contentId)
    }

    /**
     * Only fields that are still null get defaults, so values read from the row always win.
     * percentComplete is never defaulted here.
     */
    private fun finishFetch(playbackPosition: PlaybackPosition, contentId: Long?): PlaybackPosition {
        if (playbackPosition.contentId == null) {
            playbackPosition.contentId = contentId
        }
        if (playbackPosition.seconds == null) {
            playbackPosition.seconds = 0
        }
        if (playbackPosition.timestamp == null) {
            playbackPosition.timestamp = 0L
        }
        return playbackPosition
    }

    /**
     * Updates the row matching contentId first and inserts only when no row changed. The timestamp
     * is therefore written only on insert, and later saves keep the time of the first save. A null
     * seconds or contentId throws at !!, the error is caught, and nothing is written.
     */
    override fun save(playbackPosition: PlaybackPosition?, modifiedOffline: Boolean) {
        if (playbackPosition == null) {
            return
        }
        val contentValues = ContentValues()
        try {
            val database = writableDatabase
            // seconds is passed as a string, and SQLite's INTEGER affinity stores numeric text
            // such as "90" as the number 90.
            contentValues.put("seconds", playbackPosition.seconds!!.toString())
            contentValues.put("modifiedoffline", if (modifiedOffline) 1 else 0)
            contentValues.put("percentComplete", playbackPosition.percentComplete)
            if (database.update(
                    "PlaybackPosition", contentValues,
                    "contentId = ?", arrayOf(playbackPosition.contentId!!.toString())
                ) <= 0
            ) {
                // The Long id goes into a TEXT column and is stored as text such as "42", which
                // matches the string argument used by the "contentId = ?" lookups.
                contentValues.put("contentId", playbackPosition.contentId)
                contentValues.put("timestamp", System.currentTimeMillis())
                database.insert("PlaybackPosition", null, contentValues)
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * The positions saved while offline (modifiedoffline = 1). With clearAfter set they are then
     * marked as sent, so each is returned by one call only. A failed read returns the rows read
     * before it.
     */
    override fun fetchAllOfflinePositions(clearAfter: Boolean): List<PlaybackPosition> {
        val positions = ArrayList<PlaybackPosition>()
        try {
            // use closes the cursor even if reading a row throws.
            readableDatabase.query("PlaybackPosition", null, "modifiedoffline = ?", arrayOf("1"), null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val playbackPosition = PlaybackPosition()
                    playbackPosition.contentId = cursor.getString(cursor.getColumnIndex("contentId")).toLong()
                    playbackPosition.seconds = cursor.getInt(cursor.getColumnIndex("seconds"))
                    playbackPosition.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"))
                    playbackPosition.percentComplete = cursor.getInt(cursor.getColumnIndex("percentComplete"))
                    positions.add(playbackPosition)
                }
            }
            // The reset clears every row that is still flagged when it runs, using the same filter
            // as the query.
            if (clearAfter) {
                val contentValues = ContentValues()
                contentValues.put("modifiedoffline", 0)
                writableDatabase.update("PlaybackPosition", contentValues, "modifiedoffline = ?", arrayOf("1"))
            }
        } catch (ignored: Throwable) {
        }
        return positions
    }

    companion object {
        /**
         * Nothing in this class assigns this field, so it stays null until something else sets it.
         */
        @JvmField
        var instance: LocalPlaybackPositionTableHelper? = null
    }

}
