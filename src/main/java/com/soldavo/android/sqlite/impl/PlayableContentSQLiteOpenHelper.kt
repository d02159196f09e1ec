/*
 * Keeps PlayableContent records in one SQLite table, each stored as a JSON string next to
 * title_id, content_id and circ_id columns that serve as lookup keys. Writes build their row in
 * addToContentValues and go through internalUpdatePlayableContent. That method updates the row
 * matching both title and content id and inserts only when nothing matched. Reads filter on one
 * key column and decode the json column through JsonUtil. On first creation, onCreate moves titles
 * out of an older borrowed-titles database, deletes it and inserts the converted records. Nearly
 * every database call swallows exceptions, so failures appear as empty or null results.
 */
package com.soldavo.android.sqlite.impl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.soldavo.android.app.App
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Title
import com.soldavo.android.sqlite.PlayableContentDataStore
import com.soldavo.android.util.borrowedTitleToPlayableContents

import com.soldavo.android.util.JsonUtil

/**
 * Version 1 means onCreate, and with it the legacy migration, runs only when this database file
 * does not yet exist.
 */
class PlayableContentSQLiteOpenHelper(val context: App) : SQLiteOpenHelper(context, "com.soldavo.PlayableContentDataStore", null, 1), PlayableContentDataStore {

    val jsonUtil: JsonUtil = JsonUtil()

    /**
     * If Gson throws, the exception is swallowed and the id columns are still written. Queries
     * bind these ids with toString(), matching the TEXT columns declared in onCreate.
     */
    fun addToContentValues(content: PlayableContent, values: ContentValues) {
        values.put("title_id", content.titleId)
        values.put("content_id", content.contentId)
        values.put("circ_id", content.circId)
        var json = ""
        try {
            json = jsonUtil.gson.toJson(content, PlayableContent::class.java)
        } catch (throwable: Throwable) {
        }
        values.put("json", json)
    }

    override fun deleteByContentId(contentId: Long) {
        try {
            // Removes every row carrying this content id, whatever its title.
            writableDatabase.delete("playable_content", "content_id = ?", arrayOf(contentId.toString()))
        } catch (throwable: Throwable) {
        }
    }

    override fun deleteByTitleId(titleId: Long) {
        try {
            writableDatabase.delete("playable_content", "title_id = ?", arrayOf(titleId.toString()))
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Only the first matching row is decoded. A missing row, a failed query or an unparseable json
     * value all yield null.
     */
    override operator fun get(contentId: Long): PlayableContent? {
        var playableContent: PlayableContent? = null
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("playable_content", null, "content_id = ?", arrayOf(contentId.toString()), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                playableContent = jsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("json")))
            }
        } catch (throwable: Throwable) {
        }
        // The cursor stays null when readableDatabase or query threw before assignment, so there
        // is nothing to close.
        if (cursor == null) {
            return playableContent
        }
        try {
            cursor.close()
        } catch (ex: Throwable) {
        }
        return playableContent
    }

    override fun getAll(): List<PlayableContent> {
        var playableContentList: List<PlayableContent> = emptyList()
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("playable_content", null, null, null, null, null, null)
            // If query returns null, the !! throws and the catch leaves the list empty.
            playableContentList = toPlayableContentList(cursor!!)
        } catch (throwable: Throwable) {
        }
        if (cursor == null) {
            return playableContentList
        }
        try {
            cursor.close()
        } catch (ex: Throwable) {
        }
        return playableContentList
    }

    /**
     * The table is emptied and then each item is upserted. Because the update then matches
     * nothing, each item is inserted, unless the list repeats a title/content pair, in which case
     * the later entry overwrites the earlier one. The delete is outside any try, so its exceptions
     * reach the caller.
     */
    override fun setAll(playableContents: List<PlayableContent>) {
        writableDatabase.delete("playable_content", null, null)
        playableContents.forEach { internalUpdatePlayableContent(writableDatabase, it) }
    }

    override fun getAllByCircId(circId: Long): ArrayList<PlayableContent> {
        val playableContentList: ArrayList<PlayableContent> = ArrayList<PlayableContent>()
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("playable_content", null, "circ_id = ?", arrayOf(circId.toString()), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        // The try is per row, so a row whose JSON decodes to null (making !!
                        // throw) is skipped without ending the loop.
                        playableContentList.add(jsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("json")))!!)
                    } catch (ex: Throwable) {
                    }
                } while (cursor.moveToNext())
            }
        } catch (throwable: Throwable) {
        }
        if (cursor == null) {
            return playableContentList
        }
        try {
            cursor.close()
        } catch (ex: Throwable) {
        }
        return playableContentList
    }

    fun internalUpdatePlayableContent(sqLiteDatabase: SQLiteDatabase, playableContent: PlayableContent) {
        try {
            val contentValues: ContentValues = ContentValues()
            addToContentValues(playableContent, contentValues)
            // For example, titleId 5 and contentId 9: if rows with both ids exist, all of them are
            // rewritten; if update returns 0, one new row is inserted.
            if (sqLiteDatabase.update("playable_content", contentValues, "title_id = ? AND content_id = ?", arrayOf(playableContent.titleId.toString(), playableContent.contentId.toString())) == 0) {
                sqLiteDatabase.insert("playable_content", null, contentValues)
            }
        } catch (throwable: Throwable) {
        }
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        val db = sqLiteDatabase ?: return
        var cursor: Cursor?
        db.execSQL("CREATE TABLE playable_content (title_id TEXT, content_id TEXT, circ_id TEXT, json TEXT);")
        val app: App = context
        try {
            // Migrate titles from the legacy borrowed-titles database, then drop it
            val sQLiteDatabase: SQLiteDatabase = context.openOrCreateDatabase("com.soldavo.BorrowedTitlesDB", Context.MODE_PRIVATE, null)
            val titles: ArrayList<Title> = ArrayList<Title>()
            val playableContents: ArrayList<PlayableContent> = ArrayList<PlayableContent>()
            // The same cursor variable is reused for the legacy query so it can be closed after
            // the loop.
            cursor = null
            try {
                cursor = sQLiteDatabase.query("borrowed_titles", null, null, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val borrowedTitleJson: Title? = jsonUtil.getTitleObjectFromJson(cursor.getString(cursor.getColumnIndex("json")))
                        if (borrowedTitleJson != null) {
                            titles.add(borrowedTitleJson)
                        }
                    } while (cursor.moveToNext())
                }
            } catch (ex: Throwable) {
            }
            if (cursor != null) {
                try {
                    cursor.close()
                } catch (ex: Throwable) {
                }
            }
            try {
                sQLiteDatabase.close()
            } catch (ex: Throwable) {
            }
            try {
                // The legacy file is removed before conversion, so from here the migrated titles
                // exist only in memory.
                app.deleteDatabase("com.soldavo.BorrowedTitlesDB")
            } catch (ex: Throwable) {
            }
            for (borrowedTitle in titles) {
                try {
                    // A title whose conversion throws contributes no contents, while the other
                    // titles still convert.
                    playableContents.addAll(borrowedTitleToPlayableContents(borrowedTitle))
                } catch (ex: Throwable) {
                }
            }
            // One ContentValues is reused and cleared after every row, whether or not the insert
            // succeeded.
            val contentValues: ContentValues = ContentValues()
            for (playableContent in playableContents) {
                try {
                    addToContentValues(playableContent, contentValues)
                    // Writes go to the db handed to onCreate because calling getWritableDatabase
                    // while it is being created throws a recursive-open IllegalStateException.
                    db.insert("playable_content", null, contentValues)
                } catch (ex: Throwable) {
                }
                contentValues.clear()
            }
        } catch (ex: Throwable) {
        }
    }

    /**
     * Starts from the first row whatever the cursor's position and skips rows that decode to null.
     * The caller keeps ownership of the cursor and must close it.
     */
    fun toPlayableContentList(cursor: Cursor): ArrayList<PlayableContent> {
        val playableContentList: ArrayList<PlayableContent> = ArrayList<PlayableContent>()
        if (cursor.moveToFirst()) {
            do {
                val playableContent: PlayableContent? = jsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("json")))
                if (playableContent != null) {
                    playableContentList.add(playableContent)
                }
            } while (cursor.moveToNext())
        }
        return playableContentList
    }

    override fun update(playableContent: PlayableContent) {
        internalUpdatePlayableContent(writableDatabase, playableContent)
    }

    /**
     * With the version fixed at 1, SQLiteOpenHelper never calls this.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
