/*
 * Stores audiobook bookmarks in the table audio_book_bookmarks. Each row holds a content id, the
 * bookmark's seconds as text, the bookmark serialized to JSON with Gson, and the name of an
 * AudiobookSyncAction recording what remains to be synchronized. Rows are identified by content id
 * plus seconds: the update, mark, delete and fetchSyncAction methods all match on that pair, while
 * createBookmark always inserts. fetchBookmarks hands back every row with a given action, grouped
 * by content id, and then deletes those rows. When the database is first created, onCreate copies
 * bookmarks from the legacy LocalBookmarks database and then deletes it. Errors are swallowed
 * throughout, so reads fall back to empty or default results.
 */
package com.soldavo.android.sqlite.impl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.audio.AudiobookSyncAction
import com.soldavo.android.service.Framework

class AudiobookBookmarkSQLiteOpenHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        /**
         * Built the first time the companion is accessed, so App.instance must already hold a
         * usable context by then. The version is fixed at 1, so onUpgrade never runs.
         */
        @JvmField
        val INSTANCE = AudiobookBookmarkSQLiteOpenHelper(App.instance, "audio_book_bookmarks", null, 1)
    }

    override fun onCreate(database: SQLiteDatabase?) {
        if (database == null) {
            return
        }
        try {
            // Every column is TEXT, so lookups compare seconds as a string: a bookmark at 90
            // seconds matches "90".
            database.execSQL("CREATE TABLE audio_book_bookmarks (content_id TEXT, seconds TEXT, sync_action TEXT, json TEXT);")
        } catch (ignored: Throwable) {}

        // Migrate bookmarks from the legacy LocalBookmarks database, then delete it
        var cursor: Cursor? = null
        var localDB: SQLiteDatabase? = null
        try {
            // openOrCreateDatabase creates an empty LocalBookmarks file when none exists. The
            // query on its missing table then throws and is swallowed, and the file is deleted
            // below.
            localDB = Framework.applicationContext.openOrCreateDatabase("LocalBookmarks", Context.MODE_PRIVATE, null)
            cursor = localDB.query("LocalBookmarks", null, null , null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Only contentId and seconds are carried over. The JSON holds a bookmark built
                    // from seconds alone, so its other fields take the AudiobookBookmark defaults.
                    val contentId = cursor.getLong(cursor.getColumnIndex("contentId"))
                    val bookMark = AudiobookBookmark(
                        seconds = cursor.getInt(cursor.getColumnIndex("seconds"))
                    )

                    val mContentValues = ContentValues()
                    mContentValues.put("content_id", contentId.toString())
                    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    var strBookMark: String
                    try {
                        strBookMark = gson.toJson(bookMark, AudiobookBookmark::class.java)
                    } catch (e: Throwable) {
                        // A failed serialization stores an empty string. The read methods skip any
                        // row whose JSON does not yield a bookmark.
                        strBookMark = ""
                    }
                    mContentValues.put("json", strBookMark)
                    // Migrated rows are tagged LEGACY_UPGRADE so fetchBookmarks can pick them out
                    // separately from rows created later.
                    mContentValues.put("sync_action", "LEGACY_UPGRADE")
                    mContentValues.put("seconds", bookMark.seconds.toString())
                    database.insert("audio_book_bookmarks", null, mContentValues)
                } while (cursor.moveToNext())
            }
        } catch (ignored: Throwable) {}

        try {
            // The cleanup sits outside the migration try, so the cursor and legacy database are
            // closed whether the copy succeeded or not.
            cursor?.close()
        } catch (ignore: Throwable) {}

        try {
            localDB?.close()
        } catch (ignore: Throwable) {}

        try {
            // The legacy database is deleted even when the copy failed partway.
            Framework.applicationContext.deleteDatabase("LocalBookmarks")
        } catch (ignore: Throwable) {}
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // no operation
    }

    /**
     * A contentId of 0 is rejected by throwing into the method's own catch, so nothing is
     * inserted. No existing row is checked, so calling this twice with the same seconds leaves two
     * rows that later updates, marks and deletes treat together.
     */
    fun createBookmark(contentId: Long, bookmark: AudiobookBookmark, syncAction: AudiobookSyncAction) {
        try {
            if (contentId == 0L) {
                throw Exception()
            }
            val mContentValues = ContentValues()
            mContentValues.put("content_id", contentId.toString())
            val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            var strBookMark: String
            try {
                strBookMark = gson.toJson(bookmark, AudiobookBookmark::class.java)
            } catch (e: Throwable) {
                strBookMark = ""
            }
            mContentValues.put("json", strBookMark)
            mContentValues.put("sync_action", syncAction.name)
            mContentValues.put("seconds", bookmark.seconds.toString())
            val database = writableDatabase
            database.insert("audio_book_bookmarks", null, mContentValues)
        } catch (ignored: Throwable) {}
    }

    /**
     * Matches rows on contentId and the bookmark's current seconds, so this cannot move a bookmark
     * to a new time; that takes a delete followed by a create. If nothing matches, nothing is
     * inserted.
     */
    fun updateBookmark(contentId: Long, bookmark: AudiobookBookmark, syncAction: AudiobookSyncAction) {
        try {
            if (contentId == 0L) {
                throw Exception()
            }
            val mContentValues = ContentValues()
            mContentValues.put("content_id", contentId.toString())
            val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            var strBookMark: String
            try {
                strBookMark = gson.toJson(bookmark, AudiobookBookmark::class.java)
            } catch (e: Throwable) {
                strBookMark = ""
            }
            mContentValues.put("json", strBookMark)
            mContentValues.put("sync_action", syncAction.name)
            mContentValues.put("seconds", bookmark.seconds.toString())
            val database = writableDatabase
            database.update("audio_book_bookmarks", mContentValues, "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark.seconds.toString()))
        } catch (e: Throwable) {
        }
    }

    fun deleteBookmark(contentId: Long, bookmark: AudiobookBookmark) {
        try {
            val database = writableDatabase
            // Removes every row with this id and seconds, whatever its sync action.
            database.delete("audio_book_bookmarks", "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark.seconds.toString()))
        } catch (ignored: Throwable) {}
    }

    fun deleteAllSynchronizedBookmarks(contentId: Long) {
        try {
            val database = writableDatabase
            // The literal "NONE" equals AudiobookSyncAction.NONE.name as stored by the other
            // methods. Rows that still have a pending action are kept.
            database.delete("audio_book_bookmarks", "content_id = ? AND sync_action = ?", arrayOf(contentId.toString(), "NONE"))
        } catch (ignored: Throwable) {}
    }

    /**
     * Changes only sync_action and leaves the JSON as it is. A null bookmark throws at !!, the
     * error is caught, and nothing changes.
     */
    fun markBookmark(contentId: Long, bookmark: AudiobookBookmark?, syncAction: AudiobookSyncAction) {
        try {
            val database = writableDatabase
            val mContentValues = ContentValues()
            mContentValues.put("sync_action", syncAction.name)
            database.update("audio_book_bookmarks", mContentValues, "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark!!.seconds.toString()))
        } catch (ignored: Throwable) {}
    }

    fun fetchAllBookmarksExceptDeletedOffline(contentId: Long): ArrayList<AudiobookBookmark> {
        var bookmarks = ArrayList<AudiobookBookmark>()
        var cursor: Cursor? = null
        try {
            val database = readableDatabase
            // Rows marked DELETED_OFFLINE are hidden from callers but stay in the table until
            // fetchBookmarks removes them.
            cursor = database.query("audio_book_bookmarks", arrayOf("json"), "content_id = ? AND sync_action != ?", arrayOf(contentId.toString(), "DELETED_OFFLINE"), null, null, null)
            if (cursor.moveToFirst()) {
                val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                bookmarks = ArrayList()
                do {
                    val strBookMark: String = cursor.getString(cursor.getColumnIndex("json"))
                    var bookmark: AudiobookBookmark? = null
                    try {
                        bookmark = gson.fromJson(strBookMark, AudiobookBookmark::class.java)
                    } catch (ignored: Throwable) {
                    }
                    if (bookmark != null) {
                        bookmarks.add(bookmark)
                    }
                } while (cursor.moveToNext())
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {}
        }
        return bookmarks
    }

    fun fetchSyncAction(contentId: Long, bookmark: AudiobookBookmark): AudiobookSyncAction {
        var syncAction: AudiobookSyncAction = AudiobookSyncAction.NONE
        var cursor: Cursor? = null
        try {
            val database = readableDatabase
            cursor = database.query("audio_book_bookmarks", arrayOf("sync_action"), "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark.seconds.toString()), null, null, null)
            if (cursor.moveToFirst()) {
                // A missing row and an unknown action name both leave the result at NONE; the name
                // case works because valueOf throws and the error is caught.
                syncAction = AudiobookSyncAction.valueOf(cursor.getString(cursor.getColumnIndex("sync_action")))
            }
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {
            }
        }
        return syncAction
    }

    /**
     * Reads and then deletes: each call returns the rows with this action grouped by content id in
     * first-seen order. For example, rows (5, a), (7, b), (5, c) give {5: [a, c], 7: [b]}, and all
     * three rows are removed.
     */
    fun fetchBookmarks(syncAction: AudiobookSyncAction): LinkedHashMap<Long, ArrayList<AudiobookBookmark>> {
        val results = LinkedHashMap<Long, ArrayList<AudiobookBookmark>>()
        var cursor: Cursor? = null
        try {
            val writableDatabase = writableDatabase
            try {
                cursor = writableDatabase.query("audio_book_bookmarks", arrayOf("content_id", "json"), "sync_action = ?", arrayOf(syncAction.name), null, null, null)
                if (cursor.moveToFirst()) {
                    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    do {
                        val contentId = cursor.getLong(cursor.getColumnIndex("content_id"))
                        val strBookMark: String = cursor.getString(cursor.getColumnIndex("json"))
                        var bookmark: AudiobookBookmark? = null
                        try {
                            bookmark = gson.fromJson(strBookMark, AudiobookBookmark::class.java)
                        } catch (ignored: Throwable) {
                        }
                        if (bookmark != null) {
                            if (results[contentId] == null) {
                                results[contentId] = ArrayList()
                            }
                            val list: ArrayList<AudiobookBookmark>? = results[contentId]
                            list?.add(bookmark)
                        }
                    } while (cursor.moveToNext())
                }
            } catch (ignored: Exception) {
            }
            writableDatabase.delete("audio_book_bookmarks", "sync_action = ?", arrayOf(syncAction.name))
        } catch (ignored: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (ignored: Throwable) {}
        }
        return results
    }

}
