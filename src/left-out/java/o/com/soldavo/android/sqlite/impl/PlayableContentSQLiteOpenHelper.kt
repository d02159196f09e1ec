/*
 * Stores PlayableContent records in a local SQLite table with title id, content id and circ id
 * columns, where each row also carries the whole object as a JSON string that every read decodes.
 * When the database is first created, onCreate builds the table and migrates rows from an older
 * borrowed-titles database, which it then deletes. Writes build their columns in
 * addToContentValues, and update writes through internalUpdatePlayableContent, which tries an
 * UPDATE and inserts when no row matched. Nearly every database step swallows any Throwable, so
 * failures surface as null, empty lists or silent no-ops.
 */
package o.com.soldavo.android.sqlite.impl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.soldavo.android.app.App
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Title
import com.soldavo.android.util.borrowedTitleToPlayableContents
import coil.memory.EmptyStrongMemoryCache
import o.com.soldavo.android.sqlite.PlayableContentDataStore

/**
 * Database version is 1, and SQLiteOpenHelper calls onCreate only the first time the database file
 * is opened.
 */
class PlayableContentSQLiteOpenHelper(
    val context: App
) : SQLiteOpenHelper(context, "com.soldavo.PlayableContentDataStore", null, 1), PlayableContentDataStore {

    /**
     * Shared by the migration, every read and addToContentValues; every decoding of the json
     * column goes through it.
     */
    val jsonUtil = EmptyStrongMemoryCache(2)

    companion object {
        // The table declares no key or unique constraint; only the update-then-insert in
        // internalUpdatePlayableContent keeps one row per title id and content id pair.
        const val TABLE_TITLE_PLAYABLE_CONTENT = "playable_content"

        const val COLUMN_TITLE_PLAYABLE_CONTENT_TITLE_ID = "title_id"
        const val COLUMN_TITLE_PLAYABLE_CONTENT_CONTENT_ID = "content_id"
        const val COLUMN_TITLE_PLAYABLE_CONTENT_CIRC_ID = "circ_id"
        const val COLUMN_TITLE_PLAYABLE_CONTENT_JSON = "json"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // The guard returns before any table is created.
        if (db == null) {
            return
        }

        // create table for the PlayableContent
        db.execSQL("CREATE TABLE $TABLE_TITLE_PLAYABLE_CONTENT ($COLUMN_TITLE_PLAYABLE_CONTENT_TITLE_ID TEXT, $COLUMN_TITLE_PLAYABLE_CONTENT_CONTENT_ID TEXT, $COLUMN_TITLE_PLAYABLE_CONTENT_CIRC_ID TEXT, $COLUMN_TITLE_PLAYABLE_CONTENT_JSON TEXT);")

        // check if we can migrate the borrowed titles data store
        try {
            // If the old database does not exist, this creates an empty one, and the query below
            // throws for the missing table and is caught. The file is still deleted, and nothing
            // is migrated.
            val sqLiteDatabase = context.openOrCreateDatabase("com.soldavo.BorrowedTitlesDB", Context.MODE_PRIVATE, null)

            // Declared outside the try so the cursor can be closed even when iteration fails
            // partway.
            var cursor: Cursor? = null
            val borrowedTitles = arrayListOf<Title>()
            val playableContentList = arrayListOf<PlayableContent>()

            try {
                cursor = sqLiteDatabase.query("borrowed_titles", null, null, null, null, null, null)

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Titles that decode to null are skipped. An exception on any row ends the
                        // loop but keeps the titles already collected.
                        jsonUtil.getTitleObjectFromJson(cursor.getString(cursor.getColumnIndex("json")))?.let { borrowedTitles.add(it) }
                    } while (cursor.moveToNext())
                }
            } catch (t: Throwable) {
                // ignore
            }

            try {
                cursor?.close()
            } catch (throwable: Throwable) {
                // ignore
            }

            try {
                sqLiteDatabase.close()
            } catch (throwable: Throwable) {
                // ignore
            }

            // whether or not SQLite connection close works, try to delete the database
            try {
                // Deletion runs before conversion and insertion, so from here on the old data
                // exists only in borrowedTitles.
                context.deleteDatabase("com.soldavo.BorrowedTitlesDB")
            } catch (t: Throwable) {
                // ignore
            }

            // Title => PlayableContent transform
            for (borrowedTitle in borrowedTitles) {
                try {
                    // One title may expand to several PlayableContent items, and a title that
                    // throws is skipped on its own.
                    playableContentList.addAll(borrowedTitle.borrowedTitleToPlayableContents())
                } catch (t: Throwable) {
                    // ignore
                }
            }

            // now insert into our new DataStore
            val values = ContentValues()
            // Inserts go through the db handed to onCreate, because calling writableDatabase while
            // onCreate is running makes SQLiteOpenHelper throw for a recursive open.
            for (playableContent in playableContentList) {
                try {
                    addToContentValues(playableContent, values)
                    db.insert(TABLE_TITLE_PLAYABLE_CONTENT, null, values)
                } catch (t: Throwable) {
                    // ignore
                }

                // One ContentValues is reused for every item, so it is emptied after each insert.
                values.clear()
            }
        } catch (t: Throwable) {
            // ignore
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // do nothing
    }

    override fun update(content: PlayableContent) {
        // The first access here opens the database, so onCreate and the migration run at this
        // point on first use.
        val sqLiteDatabase = writableDatabase
        internalUpdatePlayableContent(sqLiteDatabase, content)
    }

    override fun get(contentId: Long): PlayableContent? {
        var playableContent: PlayableContent? = null
        var cursor: Cursor? = null

        try {
            // If several titles share this content id, only the first matching row is returned.
            // The result is null when nothing matches or when an error occurs.
            cursor = readableDatabase.query(TABLE_TITLE_PLAYABLE_CONTENT, null, "$COLUMN_TITLE_PLAYABLE_CONTENT_CONTENT_ID = ?", arrayOf(contentId.toString()), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                playableContent = jsonUtil.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_PLAYABLE_CONTENT_JSON)))
            }
        } catch (t: Throwable) {
            // ignore
        }

        try {
            if (cursor != null) {
                cursor.close()
            }
        } catch (t: Throwable) {
            // ignore
        }

        return playableContent
    }

    /**
     * Upsert example: for titleId 5 and contentId 7, the first call updates 0 rows and inserts one
     * row, and later calls update that row in place.
     */
    fun internalUpdatePlayableContent(sqLiteDatabase: SQLiteDatabase, playableContent: PlayableContent) {
        try {
            val values = ContentValues()
            addToContentValues(playableContent, values)

            val affectedRows = sqLiteDatabase.update(TABLE_TITLE_PLAYABLE_CONTENT, values, "$COLUMN_TITLE_PLAYABLE_CONTENT_TITLE_ID = ? AND $COLUMN_TITLE_PLAYABLE_CONTENT_CONTENT_ID = ?", arrayOf(playableContent.titleId.toString(), playableContent.contentId.toString()))
            if (affectedRows == 0) {
                sqLiteDatabase.insert(TABLE_TITLE_PLAYABLE_CONTENT, null, values)
            }
        } catch (t: Throwable) {
            // ignore!
        }

    }

    /**
     * The ids are stored as numbers into TEXT columns, where SQLite's text affinity saves them as
     * text such as "7". That is why queries can match them with toString() selection arguments.
     */
    fun addToContentValues(playableContent: PlayableContent, values: ContentValues) {
        values.put(COLUMN_TITLE_PLAYABLE_CONTENT_TITLE_ID, playableContent.titleId)
        values.put(COLUMN_TITLE_PLAYABLE_CONTENT_CONTENT_ID, playableContent.contentId)
        values.put(COLUMN_TITLE_PLAYABLE_CONTENT_CIRC_ID, playableContent.circId)
        // If serialization throws, the row is still written, with an empty json column.
        var json = ""
        try {
            json = (jsonUtil.weakMemoryCache as Gson).toJson(playableContent, PlayableContent::class.java)
        } catch (t: Throwable) {
            // ignore
        }
        values.put(COLUMN_TITLE_PLAYABLE_CONTENT_JSON, json)
    }

    override fun deleteByContentId(contentId: Long) {
        try {
            // Removes every row with this content id, whatever its title id.
            writableDatabase.delete(TABLE_TITLE_PLAYABLE_CONTENT, "$COLUMN_TITLE_PLAYABLE_CONTENT_CONTENT_ID = ?", arrayOf(contentId.toString()))
        } catch (t: Throwable) {
            // ignore!
        }
    }

    override fun getAll(): List<PlayableContent> {
        var result: List<PlayableContent> = emptyList()
        var cursor: Cursor? = null

        try {
            // A null cursor fails at !!, and that error is caught, leaving result as the empty
            // list.
            cursor = readableDatabase.query(TABLE_TITLE_PLAYABLE_CONTENT, null, null, null, null, null, null)
            result = cursor!!.toPlayableContentList()
        } catch (t: Throwable) {
            // ignore
        }

        try {
            cursor?.close()
        } catch (t: Throwable) {
            // ignore
        }

        return result
    }

    override fun getAllByCircId(circId: Long): ArrayList<PlayableContent> {
        val result = ArrayList<PlayableContent>()
        var cursor: Cursor? = null

        try {
            cursor = readableDatabase.query(TABLE_TITLE_PLAYABLE_CONTENT, null, "$COLUMN_TITLE_PLAYABLE_CONTENT_CIRC_ID = ?", arrayOf(circId.toString()), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        // The per-row try skips a row that fails or decodes to null (through !!)
                        // without dropping the rows around it.
                        result.add(jsonUtil.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_PLAYABLE_CONTENT_JSON)))!!)
                    } catch (t: Throwable) {
                        // skip this
                    }
                } while (cursor.moveToNext())
            }
        } catch (t: Throwable) {
            // ignore
        }

        try {
            cursor?.close()
        } catch (t: Throwable) {
            // ignore
        }

        return result
    }

    /**
     * Rows that decode to null are left out. An exception on any row escapes, so getAll then
     * returns an empty list rather than a partial one.
     */
    fun Cursor.toPlayableContentList(): ArrayList<PlayableContent> {
        val playableContentList = ArrayList<PlayableContent>()

        if (moveToFirst()) {
            do {
                jsonUtil.fromJson(getString(getColumnIndex(COLUMN_TITLE_PLAYABLE_CONTENT_JSON)))?.let { playableContentList.add(it) }
            } while (moveToNext())
        }

        return playableContentList
    }
}
