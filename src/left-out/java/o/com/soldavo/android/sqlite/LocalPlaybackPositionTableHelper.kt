/*
 * Keeps one saved playback position per content id in a single SQLite table, with contentId stored
 * as text. save writes a position by trying an update first and inserting only when no row
 * matched. fetch reads the first matching row back and fills in defaults, so callers always get a
 * contentId, seconds and timestamp. onCreate and onUpgrade maintain the table's schema. When
 * oldVersion is 4, the upgrade copies rows through a renamed temporary table and flags the rows
 * listed in a separate offline table. Database errors are caught and ignored throughout, so
 * failures are never reported to callers.
 */
package o.com.soldavo.android.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.soldavo.android.bean.PlaybackPosition

import o.com.soldavo.android.hls.PlaybackPositionDataService

class LocalPlaybackPositionTableHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version), PlaybackPositionDataService {

    /**
     * A null position is ignored. Seconds are stored as a string, and the offline flag is stored
     * as 1 or 0.
     */
    fun save(playbackPosition: PlaybackPosition?, offline: Boolean) {
        if (playbackPosition == null) {
            return
        }

        var sqLiteDatabase: SQLiteDatabase
        val contentValues = ContentValues()
        try {
            sqLiteDatabase = writableDatabase
            contentValues.put("seconds", playbackPosition.seconds.toString())
            contentValues.put("modifiedoffline", if (offline) 1 else 0)
            contentValues.put("percentComplete", playbackPosition.percentComplete)
            // The row is updated first, and an insert happens only when the update touched no
            // rows. For example, saving content 7 twice inserts once, then updates seconds,
            // modifiedoffline and percentComplete on the second call.
            if (sqLiteDatabase.update("PlaybackPosition", contentValues, "contentId = ?", arrayOf(playbackPosition.contentId.toString())) <= 0) {
                val contentId = playbackPosition.contentId
                contentValues.put("contentId", contentId)
                // The timestamp is written only when a row is first inserted, so later saves keep
                // the original value.
                contentValues.put("timestamp", System.currentTimeMillis())
                sqLiteDatabase.insert("PlaybackPosition", null as String?, contentValues)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns a PlaybackPosition in every case. When contentId is null, no row exists, or the
     * query fails, the result carries the given contentId, 0 seconds and a 0 timestamp.
     */
    override fun fetch(contentId: Long?): PlaybackPosition {
        var playbackPosition = PlaybackPosition()
        if (contentId != null) {
            var cursor: Cursor? = null
            try {
                cursor = readableDatabase.query("PlaybackPosition", null, "contentId = ?", arrayOf(contentId.toString()), null, null, null)
                // The schema has no unique key on contentId, so only the first matching row is
                // read.
                if (cursor.moveToFirst()) {
                    // contentId is a TEXT column, so it is read as a string and parsed to a Long.
                    playbackPosition.contentId = java.lang.Long.parseLong(cursor.getString(cursor.getColumnIndex("contentId")))
                    playbackPosition.seconds = cursor.getInt(cursor.getColumnIndex("seconds"))
                    playbackPosition.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"))
                    playbackPosition.percentComplete = cursor.getInt(cursor.getColumnIndex("percentComplete"))
                }
            } catch (throwable: Throwable) {
            }
            try {
                // If the query threw, cursor is still null. The exception from the non-null
                // assertion is caught here.
                cursor!!.close()
            } catch (e: Throwable) {
            }

        }
        // Fills defaults for any field the row did not supply.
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
     * Creates the table with no key. Uniqueness per contentId depends on save's update-then-insert
     * order.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        if (sqLiteDatabase == null) {
            return
        }
        try {
            sqLiteDatabase.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
        } catch (e: Throwable) {
        }
    }

    /**
     * Below version 4, both tables are dropped and an empty table is created, so old positions are
     * discarded. At version 4, data is migrated instead. Every path that does not return early
     * ends with the percentComplete column step.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (sqLiteDatabase == null) {
            return
        }
        if (oldVersion < 4) {
            try {
                sqLiteDatabase.execSQL("DROP TABLE PlaybackPosition")
            } catch (e: Throwable) {
            }

            try {
                sqLiteDatabase.execSQL("DROP TABLE OfflinePlaybackPosition")
            } catch (e: Throwable) {
            }

            try {
                sqLiteDatabase.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
                // Returning here skips the final ALTER, because the new table already has
                // percentComplete.
                return
            } catch (e: Throwable) {
                return
            }

        }
        if (oldVersion == 4) {
            try {
                sqLiteDatabase.execSQL("ALTER TABLE PlaybackPosition RENAME TO temp_PlaybackPosition")
                try {
                    sqLiteDatabase.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
                } catch (e: Throwable) {
                }

                // Only contentId and seconds are copied. The two UPDATEs that follow replace the
                // null timestamp and modifiedoffline values with 0.
                sqLiteDatabase.execSQL("INSERT INTO PlaybackPosition (contentId, seconds) SELECT contentId, seconds FROM temp_PlaybackPosition;")
                sqLiteDatabase.execSQL("UPDATE PlaybackPosition SET timestamp = 0")
                sqLiteDatabase.execSQL("UPDATE PlaybackPosition SET modifiedoffline = 0")
                // Each contentId listed in the offline table sets modifiedoffline to 1 on its
                // matching row.
                val query = sqLiteDatabase.query("OfflinePlaybackPosition", arrayOf("contentId"), null, null, null, null, null)
                if (query.moveToFirst()) {
                    do {
                        sqLiteDatabase.execSQL("UPDATE PlaybackPosition SET modifiedoffline = 1 WHERE contentId = ?", arrayOf<Any?>(query.getString(0)))
                    } while (query.moveToNext())
                }
                query.close()
                sqLiteDatabase.execSQL("DROP TABLE " + "temp_PlaybackPosition")
                sqLiteDatabase.execSQL("DROP TABLE OfflinePlaybackPosition")
            } catch (e: Throwable) {
                // If any migration step fails, the table is reset to empty and the offline table
                // is dropped.
                try {
                    sqLiteDatabase.execSQL("DROP TABLE PlaybackPosition")
                } catch (e2: Throwable) {
                }

                try {
                    sqLiteDatabase.execSQL("DROP TABLE OfflinePlaybackPosition")
                } catch (e2: Throwable) {
                }

                try {
                    sqLiteDatabase.execSQL("CREATE TABLE PlaybackPosition(contentId TEXT, seconds INTEGER, timestamp REAL, modifiedoffline INTEGER, percentComplete INTEGER);")
                } catch (e2: Throwable) {
                }
            }

        }
        try {
            // For oldVersion 4 the column already exists, so this fails and the error is ignored.
            // For later versions it adds the column if it is missing.
            sqLiteDatabase.execSQL("ALTER TABLE PlaybackPosition ADD COLUMN percentComplete INTEGER;")
        } catch (e: Throwable) {
        }

    }

    companion object {

        /**
         * A shared instance slot that starts null and is never assigned in this class.
         */
        @JvmField
        var instance: LocalPlaybackPositionTableHelper? = null
    }
}
