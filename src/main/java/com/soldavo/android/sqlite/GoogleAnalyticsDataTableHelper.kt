/*
 * Queues analytics events in SQLite as Java-serialized Map blobs, one row per event. storeEvent
 * serializes a map and inserts it. getAllEvents deserializes every row in query order and then
 * deletes all rows, so each call drains the queue. purgeData deletes rows without reading them.
 * Errors are caught in every method and never rethrown to the caller.
 */
package com.soldavo.android.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.soldavo.android.hls.GoogleAnalyticsDataService

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class GoogleAnalyticsDataTableHelper(context: Context) : SQLiteOpenHelper(context, "hoopla.ga_events", null, 2), GoogleAnalyticsDataService {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE table_events(serialized_map blob);")
    }

    /**
     * Any version change drops the queued events and recreates an empty table; a failed drop is
     * ignored.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            db.execSQL("DROP TABLE table_events")
            onCreate(db)
        } catch (x: Throwable) {
            // purge failed
        }
    }

    /**
     * Serialization happens before the database is opened, so a map that cannot be serialized
     * never reaches the table, and the error is logged.
     */
    override fun storeEvent(map: Map<String, String>) {
        var objectOutputStream: ObjectOutputStream? = null
        val byteArrayOutputStream = ByteArrayOutputStream()
        var db: SQLiteDatabase? = null
        try {
            objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(map)
            // Closing flushes the object stream so that toByteArray returns the complete bytes.
            // The repeat close in finally only matters when writeObject failed.
            objectOutputStream.close()

            val contentValues = ContentValues()
            contentValues.put("serialized_map", byteArrayOutputStream.toByteArray())
            db = writableDatabase
            db.insert("table_events", null, contentValues)
        } catch (x: Throwable) {
            // could not store map
            Log.e("GoogleAnalyticsDataTableHelper", "could not store map", x)
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close()
                } catch (x: Throwable) {
                    // could not close
                    Log.getStackTraceString(x)
                }

            }
            try {
                byteArrayOutputStream.close()
            } catch (x: Throwable) {
                // could not close
                Log.getStackTraceString(x)
            }

            if (db != null) {
                try {
                    db.close()
                } catch (x: Throwable) {
                    // could not close
                    Log.getStackTraceString(x)
                }

            }
        }
    }

    /**
     * Reading and deleting happen in one pass. Rows are deleted only after every row has been
     * deserialized, so a bad blob leaves all rows in place and returns only the maps read before
     * it.
     */
    override fun getAllEvents(includeAllPlatforms: Boolean): List<Map<String, String>> {
        var cursor: Cursor? = null
        var db: SQLiteDatabase? = null
        var objectInputStream: ObjectInputStream? = null
        val list = ArrayList<Map<String, String>>()
        try {
            db = readableDatabase
            cursor = db!!.query("table_events", null, null, null, null, null, null)
            if (cursor!!.moveToFirst()) {
                do {
                    val bytes = cursor.getBlob(0)
                    // Each row gets its own stream. Setting the variable to null after closing
                    // keeps finally from closing it twice, so only a stream whose read failed is
                    // closed there.
                    objectInputStream = ObjectInputStream(ByteArrayInputStream(bytes))
                    list.add(objectInputStream!!.readObject() as Map<String, String>)
                    objectInputStream!!.close()
                    objectInputStream = null
                } while (cursor.moveToNext())
            }
            // Once cleared, each returned event is handed out only once, and a caller that drops
            // the list loses those events.
            db!!.delete("table_events", null, null)
            return list
        } catch (x: Throwable) {
            // could not get events
            Log.getStackTraceString(x)
            return list
        } finally {
            if (cursor != null) {
                try {
                    cursor.close()
                } catch (x: Throwable) {
                    // could not close
                    Log.getStackTraceString(x)
                }

            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close()
                } catch (x: Throwable) {
                    // could not close
                    Log.getStackTraceString(x)
                }

            }
            if (db != null) {
                try {
                    db.close()
                } catch (x: Throwable) {
                    // could not close
                    Log.getStackTraceString(x)
                }

            }
        }
    }

    /**
     * Returns true even when the delete or the close fails.
     */
    override fun purgeData(): Boolean {
        val db = writableDatabase ?: return true

        try {
            db.delete("table_events", null, null)
        } catch (x: Throwable) {
            // purge failed
        }

        try {
            db.close()
        } catch (x: Throwable) {
            // didn't close
        }

        return true
    }


}
