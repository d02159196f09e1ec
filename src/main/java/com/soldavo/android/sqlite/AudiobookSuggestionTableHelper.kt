/*
 * Keeps one audiobook suggestion in a single-table SQLite database. retrieveSuggestion reads the
 * first row into a Suggestion, and clear empties the table. Each method opens the database, closes
 * it in finally and swallows every error, so a failure shows only as a null suggestion or an
 * unchanged table.
 */
package com.soldavo.android.sqlite

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.soldavo.android.bean.Suggestion

class AudiobookSuggestionTableHelper(context: Context) : SQLiteOpenHelper(context, "AudiobookSuggestion", null, 1) {

    fun retrieveSuggestion(): Suggestion? {
        var cursor: Cursor? = null
        var suggestion: Suggestion? = null
        var _db: SQLiteDatabase? = null

        try {
            _db = readableDatabase
            cursor = _db.query("AudiobookSuggestion", null, null, null, null, null, null)
            // Only the first row is read, and an empty table leaves the result null. Columns are
            // read by position, so contentId, message and artKey must stay in that order in the
            // table.
            if (cursor.moveToFirst()) {
                suggestion = Suggestion()
                suggestion.contentId = cursor.getLong(0)
                suggestion.message = cursor.getString(1)
                suggestion.artKey = cursor.getString(2)
            }
        } catch (t: Throwable) {
            // do nothing
        } finally {
            if (cursor != null) {
                try {
                    cursor.close()
                } catch (t: Throwable) {
                    // could not close
                }
            }
            if (_db != null) {
                try {
                    _db.close()
                } catch (t: Throwable) {
                    // could not close
                }

            }
        }
        return suggestion
    }

    fun clear() {
        var _db: SQLiteDatabase? = null

        try {
            _db = writableDatabase
            _db.delete("AudiobookSuggestion", null, null)
        } catch (t: Throwable) {
            // do nothing
        } finally {
            if (_db != null) {
                try {
                    _db.close()
                } catch (t: Throwable) {
                    // could not close
                }
            }
        }
    }

    /**
     * Runs when the database file is first created; errors while creating the table are ignored.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            try {
                db.execSQL("CREATE TABLE AudiobookSuggestion(contentId REAL, message TEXT, artKey TEXT);")
            } catch (t: Throwable) {
                // do nothing
            }

        }
    }

    /**
     * The schema is left as it is on any version change.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

}
