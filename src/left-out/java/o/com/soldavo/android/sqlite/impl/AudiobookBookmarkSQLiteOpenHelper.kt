/*
 * Stores audiobook bookmarks in one table, where each row holds a content id, the seconds value as
 * text, a sync-action name and the bookmark serialized to JSON with Gson. A bookmark is identified
 * by its content id and seconds: deleteBookmark, markBookmark, updateBookmark and fetchSyncAction
 * all match on that pair. Callers record pending changes through createBookmark, markBookmark and
 * updateBookmark. fetchBookmarks then drains every row with a given action, grouped by content id.
 * fetchAllBookmarksExceptDeletedOffline supplies the list to show. onCreate also copies bookmarks
 * from a legacy database. Errors are swallowed, so methods fall back to empty or default results.
 */
package o.com.soldavo.android.sqlite.impl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.audio.AudiobookSyncAction

import o.com.soldavo.android.service.Framework

class AudiobookBookmarkSQLiteOpenHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    /**
     * Content id 0 throws into this method's own catch, so no row is inserted. Existing rows are
     * not checked, so repeating a call adds a duplicate row with the same seconds.
     */
    fun createBookmark(contentId: Long, bookmark: AudiobookBookmark, syncAction: AudiobookSyncAction) {
        try {
            if (contentId == 0L) {
                throw Exception()
            }
            val contentValues = ContentValues()
            contentValues.put("content_id", contentId.toString())
            // LONG_OR_DOUBLE makes Gson read untyped numbers as Long when integral and as Double
            // otherwise.
            val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            // If serialization fails, the row is still inserted, with an empty json value.
            var json = ""
            try {
                json = gson.toJson(bookmark, AudiobookBookmark::class.java)
            } catch (e: Throwable) {
            }
            contentValues.put("json", json)
            contentValues.put("sync_action", syncAction.name)
            contentValues.put("seconds", bookmark.seconds.toString())
            writableDatabase.insert("audio_book_bookmarks", null as String?, contentValues)
        } catch (t: Throwable) {
        }
    }

    /**
     * Removes only rows whose action is NONE for this content, so rows with pending sync actions
     * remain.
     */
    fun deleteAllSynchronizedBookmarks(contentId: Long) {
        try {
            writableDatabase.delete("audio_book_bookmarks", "content_id = ? AND sync_action = ?", arrayOf(contentId.toString(), AudiobookSyncAction.NONE.name))
        } catch (t: Throwable) {
        }
    }

    /**
     * Deletes by content id and seconds text whatever the sync action is. For example, a bookmark
     * at 125 seconds matches rows whose seconds is "125".
     */
    fun deleteBookmark(contentId: Long, bookmark: AudiobookBookmark) {
        try {
            writableDatabase.delete("audio_book_bookmarks", "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark.seconds.toString()))
        } catch (t: Throwable) {
        }
    }

    /**
     * Returns an empty list when there are no rows or the query fails. Rows whose JSON cannot be
     * parsed are skipped.
     */
    fun fetchAllBookmarksExceptDeletedOffline(contentId: Long): ArrayList<AudiobookBookmark> {
        var bookmarks = ArrayList<AudiobookBookmark>()
        var cursor: Cursor? = null
        try {
            // "DELETED_OFFLINE" is compared as a literal string against the stored action names.
            cursor = readableDatabase.query("audio_book_bookmarks", arrayOf("json"), "content_id = ? AND sync_action != ?", arrayOf(contentId.toString(), "DELETED_OFFLINE"), null, null, null)
            if (cursor.moveToFirst()) {
                val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                bookmarks = ArrayList()
                do {
                    val json: String = cursor.getString(cursor.getColumnIndex("json"))
                    var bookmark: AudiobookBookmark? = null
                    try {
                        bookmark = gson.fromJson(json, AudiobookBookmark::class.java)
                    } catch (e: Throwable) {
                    }
                    if (bookmark != null) {
                        bookmarks.add(bookmark)
                    }
                } while (cursor.moveToNext())
            }
        } catch (t: Throwable) {
        }
        try {
            cursor?.close()
        } catch (t: Throwable) {
        }
        return bookmarks
    }

    /**
     * Groups bookmarks by content id in cursor order, so rows (5,a), (9,b), (5,c) give {5:[a,c],
     * 9:[b]}. After reading, every row with this action is deleted, including rows whose JSON
     * failed to parse.
     */
    fun fetchBookmarks(syncAction: AudiobookSyncAction): LinkedHashMap<Long, MutableList<AudiobookBookmark>> {
        var cursor: Cursor? = null
        val tmpLinkedHashMap = LinkedHashMap<Long, MutableList<AudiobookBookmark>>()
        try {
            val writeableDatabase = writableDatabase
            try {
                // Uses the writable handle so the same database object performs the delete below.
                cursor = writeableDatabase.query("audio_book_bookmarks", arrayOf("content_id", "json"), "sync_action = ?", arrayOf(syncAction.name), null, null, null)
                if (cursor.moveToFirst()) {
                    val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    do {
                        // content_id is stored as text, and SQLite converts it to a number when
                        // read as a long.
                        val contentId = cursor.getLong(cursor.getColumnIndex("content_id"))
                        val json: String = cursor.getString(cursor.getColumnIndex("json"))
                        var bookmark: AudiobookBookmark? = null
                        try {
                            bookmark = gson.fromJson(json, AudiobookBookmark::class.java)
                        } catch (e: Throwable) {
                        }
                        if (bookmark != null) {
                            if (tmpLinkedHashMap[contentId] == null) {
                                tmpLinkedHashMap[contentId] = ArrayList<AudiobookBookmark>()
                            }
                            tmpLinkedHashMap[contentId]?.add(bookmark)
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
            }
            // Errors other than exceptions skip the delete so nothing is lost.
            writeableDatabase.delete("audio_book_bookmarks", "sync_action = ?", arrayOf(syncAction.name))
        } catch (throwable: Throwable) {
        }
        // Closing happens after the delete and is skipped when no cursor was opened.
        try {
            cursor?.close()
        } catch (e: Throwable) {
        }

        return tmpLinkedHashMap
    }

    /**
     * Returns NONE when no row matches, the query fails, or the stored name is not an
     * AudiobookSyncAction value, because valueOf throws into the catch. Only the first matching
     * row is used.
     */
    fun fetchSyncAction(contentId: Long, bookmark: AudiobookBookmark): AudiobookSyncAction {
        var syncAction = AudiobookSyncAction.NONE
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("audio_book_bookmarks", arrayOf("sync_action"), "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark.seconds.toString()), null, null, null)
            if (cursor.moveToFirst()) {
                val name: String = cursor.getString(cursor.getColumnIndex("sync_action"))
                syncAction = AudiobookSyncAction.valueOf(name)
            }
        } catch (t: Throwable) {
        }
        try {
            cursor?.close()
        } catch (t: Throwable) {
        }
        return syncAction
    }

    /**
     * Changes only sync_action and leaves json as it was. A null bookmark throws at the non-null
     * assertion, so nothing is updated.
     */
    fun markBookmark(contentId: Long, bookmark: AudiobookBookmark?, syncAction: AudiobookSyncAction) {
        try {
            val sqLiteDatabase = writableDatabase
            val contentValues = ContentValues()
            contentValues.put("sync_action", syncAction.name)
            sqLiteDatabase.update("audio_book_bookmarks", contentValues, "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark!!.seconds.toString()))
        } catch (t: Throwable) {
        }
    }

    /**
     * Runs only when the database file is first created, so the legacy copy happens once.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        if (sqLiteDatabase != null) {
            try {
                sqLiteDatabase.execSQL("CREATE TABLE audio_book_bookmarks (content_id TEXT, seconds TEXT, sync_action TEXT, json TEXT);")
            } catch (e: Throwable) {
            }

            // Migrate bookmarks from the legacy database, then delete it.
            var cursor: Cursor? = null
            var legacyDatabase: SQLiteDatabase? = null
            try {
                // openOrCreateDatabase makes an empty file if none exists. The query then fails,
                // and the error is caught.
                legacyDatabase = Framework.instance.getApplicationContext().openOrCreateDatabase("LocalBookmarks", Context.MODE_PRIVATE, null)
                cursor = legacyDatabase!!.query("LocalBookmarks", null, null, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val contentId = cursor.getLong(cursor.getColumnIndex("contentId"))
                        // Only seconds is carried over from the legacy row, and the other bookmark
                        // fields keep their defaults.
                        val bookmark = AudiobookBookmark(seconds = cursor.getInt(cursor.getColumnIndex("seconds")))
                        val contentValues = ContentValues()
                        contentValues.put("content_id", contentId.toString())
                        val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                        var json = ""
                        try {
                            json = gson.toJson(bookmark, AudiobookBookmark::class.java)
                        } catch (e: Throwable) {
                        }

                        contentValues.put("json", json)
                        // Migrated rows are tagged with this action name, not with a value passed
                        // in by a caller.
                        contentValues.put("sync_action", "LEGACY_UPGRADE")
                        contentValues.put("seconds", bookmark.seconds.toString())
                        sqLiteDatabase.insert("audio_book_bookmarks", null as String?, contentValues)
                    } while (cursor.moveToNext())
                }
            } catch (e: Throwable) {
            }

            // The cursor and the legacy database are closed before the legacy file is deleted.
            if (cursor != null) {
                try {
                    cursor.close()
                } catch (e: Throwable) {
                }

            }
            if (legacyDatabase != null) {
                try {
                    legacyDatabase.close()
                } catch (e: Throwable) {
                }

            }
            try {
                // The legacy database is deleted whether or not the copy succeeded.
                Framework.instance.getApplicationContext().deleteDatabase("LocalBookmarks")
            } catch (e: Throwable) {
            }

        }
    }

    /**
     * Upgrades do nothing, and the shared instance below opens version 1.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    /**
     * Rewrites every column of the rows that match the content id and the bookmark's current
     * seconds. When no row matches, nothing is inserted. Content id 0 is rejected, as in
     * createBookmark.
     */
    fun updateBookmark(contentId: Long, bookmark: AudiobookBookmark, syncAction: AudiobookSyncAction) {
        try {
            if (contentId == 0L) {
                throw Exception()
            }
            val contentValues = ContentValues()
            contentValues.put("content_id", contentId.toString())
            val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            var json = ""
            try {
                json = gson.toJson(bookmark, AudiobookBookmark::class.java)
            } catch (e: Throwable) {
            }
            contentValues.put("json", json)
            contentValues.put("sync_action", syncAction.name)
            contentValues.put("seconds", bookmark.seconds.toString())
            writableDatabase.update("audio_book_bookmarks", contentValues, "content_id = ? AND seconds = ?", arrayOf(contentId.toString(), bookmark.seconds.toString()))
        } catch (t: Throwable) {
        }
    }

    /**
     * Created when the class loads, using the application from App. SQLiteOpenHelper opens the
     * database only on the first readable or writable access.
     */
    companion object {
        @JvmField
        val INSTANCE = AudiobookBookmarkSQLiteOpenHelper(App.getInstance(), "audio_book_bookmarks", null, 1)
    }
}
