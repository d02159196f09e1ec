/*
 * Stores download progress in two SQLite tables: one metadata row per content id, and any number
 * of file rows linked to it by a cascading foreign key. Reads turn a metadata row into
 * DownloadMetaData, then fill its file list from the file table. Writes replace a content id's
 * rows by deleting the metadata row and inserting the metadata and files again. When the database
 * is first created, it is seeded with completed downloads from DownloadSQLiteHelper. Nearly every
 * step catches Throwable, so failures surface as defaults, missing rows or partial writes, not
 * exceptions.
 */
package com.soldavo.android.download

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.soldavo.android.util.convertDownloadProgressToPercent
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.DownloadSQLiteHelper

class DownloadSqlOpenHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version), DownloadsDataStore {

    companion object {
        const val COLUMN_CONTENT_ID = "COLUMN_CONTENT_ID"
        const val COLUMN_DOWNLOAD_LOCATION = "COLUMN_DOWNLOAD_LOCATION"
        const val COLUMN_PERCENT_COMPLETE = "COLUMN_PERCENT_COMPLETE"
        const val COLUMN_DOWNLOAD_PROGRESS = "COLUMN_DOWNLOAD_PROGRESS"
        const val COLUMN_DOWNLOAD_SIZE = "COLUMN_DOWNLOAD_SIZE"
        const val COLUMN_DOWNLOAD_STATE = "COLUMN_DOWNLOAD_STATE"
        const val COLUMN_DOWNLOAD_URL = "COLUMN_DOWNLOAD_URL"
        const val COLUMN_FAILURE_REASON = "COLUMN_FAILURE_REASON"

        const val TABLE_DOWNLOAD_META_DATA = "TABLE_DOWNLOAD_META_DATA"
        const val TABLE_DOWNLOAD_FILE = "TABLE_DOWNLOAD_FILE"

        /**
         * Replaces every stored row for metaData.contentId. If converting the metadata to
         * ContentValues throws, nothing is touched. The delete and the inserts run outside a
         * transaction, so an insert that fails after the delete leaves the content with no rows,
         * or with only some of its file rows.
         */
        fun internalUpdateDownloadMetaData(db: SQLiteDatabase, metaData: DownloadMetaData) {
            val contentValues: ContentValues
            try {
                contentValues = metaData.toContentValues()
            } catch (t: Throwable) {
                return
            }

            val contentId = metaData.contentId

            // delete any existing meta data, this cascades to the download files
            try {
                db.delete(TABLE_DOWNLOAD_META_DATA, "$COLUMN_CONTENT_ID = ?", arrayOf(contentId.toString() + ""))
            } catch (ignore: Throwable) { }

            try {
                // add the new meta data
                db.insert(TABLE_DOWNLOAD_META_DATA, null, contentValues)

                // add the individual download files
                val downloads = metaData.downloadFiles
                if (downloads != null && downloads.isNotEmpty()) {
                    for (download in downloads) {
                        val fileContentValues = download.toContentValues()
                        // Each file row carries its parent's content id, which is what
                        // populateDownloadFiles queries on and what the cascade deletes by.
                        fileContentValues.put(DownloadSqlOpenHelper.COLUMN_CONTENT_ID, contentId)
                        db.insert(TABLE_DOWNLOAD_FILE, null, fileContentValues)
                    }
                }
            } catch (ignored: Throwable) { }
        }


        /**
         * Copies one content id into the new tables only when the older helper reports COMPLETE.
         * The stored row gets state COMPLETED, the location from the older DownloadLocation table,
         * and defaults for everything else.
         */
        fun internalInjectDownloadDataForContent(contentId: Long, db: SQLiteDatabase, downloadSqLiteHelper: DownloadSQLiteHelper) {
            // this is just to get the table populated from the old table structure,
            // we don't care about partial downloads, we are just interested in
            // completed downloads and basic meta-data about the title.
            try {
                if (downloadSqLiteHelper.getDownloadStatus(contentId) == DownloadStatus.COMPLETE) {
                    var downloadPath: String? = null
                    try {
                        var cursor: Cursor? = null
                        try {
                            cursor = downloadSqLiteHelper.readableDatabase.query("DownloadLocation", arrayOf("downloadLocation"), "contentId = ?", arrayOf(contentId.toString() + ""), null, null, null)
                            if (cursor.moveToFirst()) {
                                downloadPath = cursor.getString(0)
                            }
                        } catch (t: Throwable) {
                        } finally {
                            try { cursor?.close() } catch (ignore: Throwable) { }
                        }
                    } catch (ignore: Throwable) { }

                    // If no location row was found, downloadPath is still null here. The !! then
                    // throws, the outer catch absorbs it, and nothing is written for this content
                    // id.
                    internalUpdateDownloadMetaData(db, DownloadMetaData(contentId = contentId, downloadBaseLocation = downloadPath!!, state = DownloadState.COMPLETED))
                }
            } catch (ignore: Throwable) { }
        }

        /**
         * Sets data.downloadFiles only when at least one file row exists; otherwise the list
         * already on data (empty from toMetaData) is kept. If one row fails to convert, the rows
         * read before it are still assigned.
         */
        fun populateDownloadFiles(db: SQLiteDatabase, data: DownloadMetaData) {
            try {
                var cursor: Cursor? = null
                try {
                    cursor = db.query(TABLE_DOWNLOAD_FILE, null, "$COLUMN_CONTENT_ID = ?", arrayOf(data.contentId.toString() + ""), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        val list = ArrayList<DownloadFile>()
                        try {
                            do {
                                list.add(cursor.toDownloadFile())
                            } while (cursor.moveToNext());
                        } catch (ignore: Throwable) { }
                        data.downloadFiles = list
                    }
                } catch (ignore: Throwable) { } finally {
                    // When the query itself threw, cursor is null and !! throws here; the
                    // surrounding catch absorbs that.
                    try { cursor!!.close() } catch (ignore: Throwable) { }
                }
            } catch (ignore: Throwable) { }
        }

        /**
         * Files
         */

        fun DownloadFile.toContentValues(): ContentValues {
            val cv = ContentValues()
            cv.put(COLUMN_DOWNLOAD_LOCATION, filePath)
            cv.put(COLUMN_DOWNLOAD_URL, downloadUrl)
            cv.put(COLUMN_DOWNLOAD_PROGRESS, downloadProgress)
            cv.put(COLUMN_DOWNLOAD_SIZE, downloadTotalSize)
            return cv
        }

        /**
         * Columns are looked up by name, so their order in the table does not matter. Progress and
         * size sit in TEXT columns and are read back with getLong.
         */
        fun Cursor.toDownloadFile(): DownloadFile {
            return DownloadFile(getString(getColumnIndex(COLUMN_DOWNLOAD_LOCATION)),
                    getString(getColumnIndex(COLUMN_DOWNLOAD_URL)),
                    getLong(getColumnIndex(COLUMN_DOWNLOAD_PROGRESS)),
                    getLong(getColumnIndex(COLUMN_DOWNLOAD_SIZE)))
        }

        /**
         * Meta Data
         */

        fun Cursor.toMetaData(): DownloadMetaData {
            // The file list starts empty and is filled afterwards by populateDownloadFiles.
            // DownloadState.valueOf throws for a stored name that is not a DownloadState constant,
            // and callers then behave as if no row was found.
            return DownloadMetaData(getLong(getColumnIndex(COLUMN_CONTENT_ID)),
                    getString(getColumnIndex(COLUMN_DOWNLOAD_LOCATION)),
                    listOf(),
                    getLong(getColumnIndex(COLUMN_DOWNLOAD_PROGRESS)),
                    getLong(getColumnIndex(COLUMN_DOWNLOAD_SIZE)),
                    getInt(getColumnIndex(COLUMN_PERCENT_COMPLETE)),
                    DownloadState.valueOf(getString(getColumnIndex(COLUMN_DOWNLOAD_STATE))),
                    getString(getColumnIndex(COLUMN_FAILURE_REASON)))
        }

        fun DownloadMetaData.toContentValues(): ContentValues {
            val cv = ContentValues()
            cv.put(COLUMN_CONTENT_ID, contentId)
            cv.put(COLUMN_DOWNLOAD_LOCATION, downloadBaseLocation)
            cv.put(COLUMN_DOWNLOAD_STATE, state.name)
            cv.put(COLUMN_DOWNLOAD_PROGRESS, downloadProgress)
            cv.put(COLUMN_DOWNLOAD_SIZE, downloadTotalSize)
            // The percentage is computed once at write time and stored; reads take the stored
            // value and do not recompute it.
            cv.put(COLUMN_PERCENT_COMPLETE, convertDownloadProgressToPercent(this))
            cv.put(COLUMN_FAILURE_REASON, failureReason)
            return cv
        }

        var instance: DownloadSqlOpenHelper? = null
    }

    /**
     * Both CREATE TABLE statements and the seeding loop share one try, so if the first statement
     * throws, the second table is never created and no seeding happens.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db == null) return

        try {

            // The content id is declared TEXT PRIMARY KEY, so each content id has at most one
            // metadata row, and a second insert for it fails unless the old row is deleted first.
            // With TEXT affinity, a Long value such as 42 is stored as "42", which matches the
            // string arguments the queries pass.
            db.execSQL("CREATE TABLE $TABLE_DOWNLOAD_META_DATA(" +
                    "$COLUMN_CONTENT_ID TEXT PRIMARY KEY, " +
                    "$COLUMN_DOWNLOAD_LOCATION TEXT, " +
                    "$COLUMN_DOWNLOAD_PROGRESS TEXT, " +
                    "$COLUMN_DOWNLOAD_SIZE TEXT, " +
                    "$COLUMN_PERCENT_COMPLETE TEXT, " +
                    "$COLUMN_DOWNLOAD_STATE TEXT, " +
                    "$COLUMN_FAILURE_REASON TEXT" +
                    ");")

            db.execSQL("CREATE TABLE $TABLE_DOWNLOAD_FILE(" +
                    "$COLUMN_CONTENT_ID TEXT, " +
                    "$COLUMN_DOWNLOAD_LOCATION TEXT, " +
                    "$COLUMN_DOWNLOAD_URL TEXT, " +
                    "$COLUMN_DOWNLOAD_PROGRESS TEXT, " +
                    "$COLUMN_DOWNLOAD_SIZE TEXT, " +
                    "FOREIGN KEY ($COLUMN_CONTENT_ID) REFERENCES $TABLE_DOWNLOAD_META_DATA ($COLUMN_CONTENT_ID) ON DELETE CASCADE" +
                    ");")

            // Now lets pull data from the old "platform" and add it to the new table

            val framework = Framework.instance
            val downloadSqLiteHelper = framework.downloadSQLiteHelper

            // Each content id is seeded on its own; a failure for one is caught and the loop moves
            // on to the next.
            for (playableContent in framework.playableContentDataStore.all) {
                try {
                    internalInjectDownloadDataForContent(playableContent.contentId, db, downloadSqLiteHelper)
                } catch (ignored: Throwable) { }
            }

        } catch (ignored: Throwable) { }

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) { }

    override fun onOpen(db: SQLiteDatabase?) {
        super.onOpen(db)
        try {
            db!!.execSQL("PRAGMA foreign_keys=ON")
        } catch (ignore: Throwable) { }
    }

    /**
     * Never returns null. When there is no row, or any step fails, the result is a
     * DownloadMetaData built from contentId alone with default values elsewhere.
     */
    override fun getDownloadMetaData(contentId: Long) : DownloadMetaData {

        var ret = DownloadMetaData(contentId = contentId)
        try {
            var cursor: Cursor? = null
            try {
                val db = readableDatabase
                cursor = db.query(TABLE_DOWNLOAD_META_DATA, null, "$COLUMN_CONTENT_ID = ?", arrayOf(contentId.toString() + ""), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    ret = cursor.toMetaData()
                    populateDownloadFiles(db, ret)
                }
            } catch (ignore: Throwable) { } finally {
                try { cursor!!.close() } catch (ignore: Throwable) { }
            }
        } catch (ignore: Throwable) { }
        return ret
    }

    /**
     * Returns the first row in state STARTED or PROCESSING. The query has no ORDER BY, so when
     * several rows qualify it does not fix which one comes first. Returns null when no row
     * qualifies or on any error.
     */
    override fun getNextIncompleteDownload(): DownloadMetaData? {
        var ret: DownloadMetaData? = null
        try {
            var cursor: Cursor? = null
            try {
                val db = readableDatabase
                // The literal table and column names match the constants, because each constant's
                // value is its own name.
                cursor = db.rawQuery("SELECT * FROM TABLE_DOWNLOAD_META_DATA WHERE COLUMN_DOWNLOAD_STATE IN ('STARTED', 'PROCESSING');", null)
                if (cursor != null && cursor.moveToFirst()) {
                    ret = cursor.toMetaData()
                    populateDownloadFiles(db, ret)
                }
            } catch (ignore: Throwable) { } finally {
                try { cursor!!.close() } catch (ignore: Throwable) { }
            }
        } catch (ignore: Throwable) { }
        return ret
    }

    /**
     * Uses the same filter as getNextIncompleteDownload but only checks whether a matching row
     * exists. Any error returns false.
     */
    override fun hasIncompleteDownload(): Boolean {
        var cursor: Cursor? = null
        try {
            val db = readableDatabase
            cursor = db.rawQuery("SELECT * FROM TABLE_DOWNLOAD_META_DATA WHERE COLUMN_DOWNLOAD_STATE IN ('STARTED', 'PROCESSING');", null)
            return cursor.moveToFirst()
        } catch (ignore: Throwable) {
        } finally {
            try { cursor?.close() } catch (ignore: Throwable) { }
        }
        return false
    }

    /**
     * If the writable database cannot be opened, the exception is swallowed and the update is
     * silently dropped.
     */
    override fun updateDownloadMetaData(metaData: DownloadMetaData) {
        try {
            val db = writableDatabase
            internalUpdateDownloadMetaData(db, metaData)
        } catch (ignore: Throwable) { }
    }
}
