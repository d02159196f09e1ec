/*
 * Keeps borrowed titles in a SQLite table of id and JSON rows, converting each Title to and from
 * JSON with JsonUtil. Each public method opens the database, does its work and closes it in a
 * finally block while swallowing every exception, so a failed read returns an empty or partial
 * list and a failed write does nothing. When the table is first created, it is seeded from a
 * legacy JSON cache file. store replaces the whole table, while update writes one row and inserts
 * it when no row has that id.
 */
package com.soldavo.android.sqlite.impl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.soldavo.android.bean.Title
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.sqlite.BorrowedTitlesDataStore
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.JsonUtil

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import org.apache.commons.io.IOUtils
import org.json.JSONArray

/**
 * The database is version 1 and onUpgrade is empty, so raising the version leaves the existing
 * table unchanged.
 */
class BorrowedTitlesSQLiteOpenHelper(context: Context) : SQLiteOpenHelper(context,
        "com.soldavo.BorrowedTitlesDB", null, 1), BorrowedTitlesDataStore {

    private val jsonUtil = JsonUtil()

    override fun onCreate(db: SQLiteDatabase?) {
        if (db == null) {
            return
        }

        // Neither column is a key, so several rows may share an id; update and delete act on every
        // row with that id.
        db.execSQL("CREATE TABLE borrowed_titles (id REAL, json TEXT);")

        // Failures here are swallowed so that creation still succeeds when no legacy file exists.
        try {
            // Pull any existing data from the old borrowed titles implementation and insert into
            // our new table
            internalStoreBorrowedTitlesTable(db, getLegacyBorrowedTitles())
        } catch (t: Throwable) { }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    override fun store(titles: List<Title>) {
        var db: SQLiteDatabase? = null

        try {
            db = this.writableDatabase
            // Clearing before inserting makes store replace the whole set rather than add to it.
            internalClearBorrowedTitlesTable(db)
            internalStoreBorrowedTitlesTable(db, titles)
        } catch (t: Throwable) {
        } finally {
            try {
                db?.close()
            } catch (t: Throwable) { }
        }
    }

    override fun fetch(): List<Title> {
        val titles = ArrayList<Title>()

        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null

        try {
            db = this.readableDatabase

            cursor = db.query("borrowed_titles", null, null, null, null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val title = jsonUtil.getTitleObjectFromJson(
                            cursor.getString(cursor.getColumnIndex("json")))

                    // Rows whose JSON gives a null Title are skipped rather than ending the read.
                    if (title != null) {
                        titles.add(title)
                    }
                } while (cursor.moveToNext())
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) { }

            try {
                db?.close()
            } catch (t: Throwable) { }
        }

        return titles
    }

    override fun update(title: Title) {


        val values = ContentValues()
        var db: SQLiteDatabase? = null

        try {
            db = writableDatabase

            values.put("id", title.id)
            values.put("json", this.jsonUtil.toJson(title))

            val success = db!!.update("borrowed_titles", values, "id = ?",
                    arrayOf(title.id.toString()))

            // update returns the number of rows changed; zero means no row had this id, so the
            // title is inserted instead, for example a new id 12 adds a row.
            if (success <= 0) {
                db.insert("borrowed_titles", null, values)
            }
        } catch (t: Throwable) {
        } finally {
            try {
                db?.close()
            } catch (t: Throwable) { }
        }
    }

    override fun delete(title: Title) {

        var db: SQLiteDatabase? = null

        try {
            db = this.writableDatabase
            db.delete("borrowed_titles", "id = ?", arrayOf(title.id.toString()))
        } catch (t: Throwable) {
        } finally {
            try {
                db?.close()
            } catch (t: Throwable) { }
        }

    }

    override fun purgeData(): Boolean {
        var db: SQLiteDatabase? = null

        try {
            db = writableDatabase
            internalClearBorrowedTitlesTable(db)
        } catch (t: Throwable) {
        } finally {
            try {
                db?.close()
            } catch (t: Throwable) { }
        }

        // Returns true even when clearing failed.
        return true
    }

    private fun internalClearBorrowedTitlesTable(db: SQLiteDatabase) {
        try {
            db.delete("borrowed_titles", null, null)
        } catch (t: Throwable) {}
    }

    private fun internalStoreBorrowedTitlesTable(db: SQLiteDatabase, titles: List<Title>) {
        try {
            // One ContentValues is reused and cleared after each title so no value carries over;
            // each insert has its own catch, so one bad title does not stop the rest.
            val cv = ContentValues()

            for (title in titles) {
                try {
                    cv.put("id", title.id)
                    cv.put("json", jsonUtil.toJson(title))

                    db.insert("borrowed_titles", null, cv)
                } catch (t: Throwable) {}

                cv.clear()
            }
        } catch (t: Throwable) {}
    }

    private fun getLegacyBorrowedTitles(): List<Title> {

        var titles: List<Title> = emptyList()

        var inputStream: InputStream? = null

        try {
            // Reads the file named below inside a cache directory under the app's files directory;
            // a missing file or bad JSON yields an empty list.
            val context = FrameworkServiceFactory.getInstance().context

            val dir = context.filesDir
            var file = File(dir, "cache")
            file = File(file, "com.soldavo.android.cache.OfflineCache:KEY_BORROWED")

            inputStream = FileInputStream(file)
            val util = JSONMapperUtil()
            titles = util.getTitles(JSONArray(IOUtils.toString(inputStream)))
        } catch (t: Throwable) {
        } finally {
            IOUtils.closeQuietly(inputStream)
        }

        return titles
    }

}
