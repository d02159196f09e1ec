/*
 * Keeps the app's local SQLite data in several database files through one SQLiteOpenHelper
 * subclass whose databaseId picks the schema: download progress and status, download metadata with
 * per-file rows, playback records, post-play info, user settings, the signed-in user, and reader
 * data such as ebooks, last locations, bookmarks, highlights and pagination. Companion functions
 * convert between Cursor rows or ContentValues and the model types, and hold the schema steps that
 * onCreate and onUpgrade run in order. Instance methods open readableDatabase or writableDatabase
 * on demand, so the first call creates or upgrades the file. Most methods catch every Throwable
 * and return a default value instead.
 */
package com.soldavo.android.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build

import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.bean.PostPlayInfo
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.v4.User
import com.soldavo.android.download.DownloadFile
import com.soldavo.android.download.DownloadMetaData
import com.soldavo.android.download.DownloadState
import com.soldavo.android.download.DownloadStatus
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.download.RenewStatus
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Chapter
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightStyle
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.Page
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import com.soldavo.android.ui.ebook.presenter.reflowable.Spine
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils
import com.soldavo.android.util.convertDownloadProgressToPercent

import org.json.JSONObject

/**
 * One helper serves several separate databases. databaseId picks which schema onCreate builds and
 * which steps onUpgrade and onOpen run: 0 the download status tables, 1 download_location, 2
 * download metadata and files, 3 playbacks, 4 post-play info, 5 user_preferences, 6 user, 7 the
 * reader tables, and anything else http_cache. Each data method queries only its own tables.
 * Called on an instance with another databaseId, it fails inside its catch and returns its default.
 */
class DownloadSQLiteHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int, val databaseId: Int) : SQLiteOpenHelper(context, name, factory, version),
    DownloadsDataStore, DownloadSQLManager, UserPreferencesDataStore {

    /**
     * The download status tables (databaseId 0), as opened by Framework.
     */
    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : this(context, name, factory, version, 0)

    /**
     * Holds the table and column names shared by the schema code and the queries, public instance
     * slots, and stateless helpers. The helpers take the SQLiteDatabase to work on as a parameter,
     * so onCreate and onUpgrade can pass in the database they were handed.
     */
    companion object {

        // Tables of databaseId 2. The metadata table keeps one row per content, keyed by
        // COLUMN_CONTENT_ID. The file table keeps any number of rows per content, each pointing
        // back to its metadata row.
        private const val TABLE_DOWNLOAD_META_DATA = "TABLE_DOWNLOAD_META_DATA"
        private const val TABLE_DOWNLOAD_FILE = "TABLE_DOWNLOAD_FILE"
        // Serves as the key of the metadata table and as the link column of the file table. The
        // reader tables of databaseId 7 use the same column name, but there it is a plain text
        // column with no key.
        private const val COLUMN_CONTENT_ID = "COLUMN_CONTENT_ID"
        // In the metadata table this holds the base folder of the download; in the file table it
        // holds that one file's path.
        private const val COLUMN_DOWNLOAD_LOCATION = "COLUMN_DOWNLOAD_LOCATION"
        private const val COLUMN_DOWNLOAD_URL = "COLUMN_DOWNLOAD_URL"
        private const val COLUMN_DOWNLOAD_PROGRESS = "COLUMN_DOWNLOAD_PROGRESS"
        private const val COLUMN_DOWNLOAD_SIZE = "COLUMN_DOWNLOAD_SIZE"
        // Written from convertDownloadProgressToPercent at save time, not from a stored field. The
        // reader's TABLE_LAST_LOCATIONS has a column with the same name.
        private const val COLUMN_PERCENT_COMPLETE = "COLUMN_PERCENT_COMPLETE"
        // Holds a DownloadState name. toMetaData reads it back with valueOf, and
        // getNextIncompleteDownload filters on the literal names STARTED and PROCESSING.
        private const val COLUMN_DOWNLOAD_STATE = "COLUMN_DOWNLOAD_STATE"
        private const val COLUMN_FAILURE_REASON = "COLUMN_FAILURE_REASON"

        // Columns of the databaseId 6 user table. The two flag columns are stored as 1 or 0 and
        // read back as true only when they equal 1.
        private const val USER_DB_TABLE_NAME = "user"
        private const val COLUMN_USER_ID = "COLUMN_USER_ID"
        private const val COLUMN_EMAIL = "COLUMN_EMAIL"
        private const val COLUMN_AUTH_TOKEN = "COLUMN_AUTH_TOKEN"
        private const val COLUMN_PATRON_ID = "COLUMN_PATRON_ID"
        private const val COLUMN_LIBRARY_ID = "COLUMN_LIBRARY_ID"
        private const val COLUMN_LIBRARY_NAME = "COLUMN_LIBRARY_NAME"
        private const val COLUMN_LIBRARY_CARD = "COLUMN_LIBRARY_CARD"
        private const val COLUMN_LIBRARY_COUNTRY_ID = "COLUMN_LIBRARY_COUNTRY_ID"
        private const val COLUMN_IS_PROVISIONAL = "COLUMN_IS_PROVISIONAL"
        private const val COLUMN_IS_ACCOUNT_LOCKED = "COLUMN_IS_ACCOUNT_LOCKED"

        // The databaseId 5 table is read as a single row of settings. Every getter reads the first
        // row, and every setter updates all rows with no selection, so a value is stored only when
        // a row already exists. Columns beyond the five created in onCreate are added by the
        // upgradeToDbVersion steps.
        private const val USER_PREFERENCES_DB_TABLE_NAME = "user_preferences"
        private const val COLUMN_AUDIOBOOK_PLAYBACK_SPEED = "audiobook_playback_speed"
        // Key of the speed in the older SharedPreferences file. upgradeToDbVersion2 copies that
        // value into the new column, falling back to 1.
        private const val PLAYBACK_SPEED_KEY = "app_playback.PLAYBACK_SPEED_KEY"
        private const val COLUMN_PPU_ENABLED = "ppu_enabled"
        private const val COLUMN_EST_ENABLED = "est_enabled"
        private const val COLUMN_HOLDS_ENABLED = "holds_enabled"
        private const val COLUMN_REQUESTS_ENABLED = "requests_enabled"
        private const val COLUMN_AUTO_BORROWS_ENABLED = "auto_borrows_enabled"
        private const val COLUMN_HOLD_EMAILS_ENABLED = "hold_emails_enabled"
        private const val COLUMN_HOLD_PUSH_NOTIFICATIONS_ENABLED = "hold_push_notifications_enabled"
        // These three columns are added and given their defaults together by upgradeToDbVersion4.
        private const val COLUMN_AUDIOBOOK_PLAYER_CHAPTER_MODE = "ab_player_chapter_mode"
        private const val COLUMN_AUDIOBOOK_PLAYER_PLAYBACK_SPEED_PRESET = "ab_player_playback_speed_is_preset"
        private const val COLUMN_AUDIOBOOK_BOOKMARK_SORT_TYPE = "ab_bookmark_sort_type"
        private const val COLUMN_DEFAULT_AVAILABILITY = "COLUMN_DEFAULT_AVAILABILITY"
        // Added by upgradeToDbVersion7. getKidsModePin reads it with getColumnIndexOrThrow, so a
        // table without the column gives the method's default.
        private const val COLUMN_KIDS_MODE_PIN = "COLUMN_KIDS_MODE_PIN"

        // Tables of databaseId 7, all created without keys. Ebooks, pagination and last locations
        // keep one row per content by updating first and inserting only when nothing changed.
        // Bookmarks and highlights are inserted as new rows.
        private const val TABLE_EBOOKS = "TABLE_EBOOKS"
        private const val TABLE_LAST_LOCATIONS = "TABLE_LAST_LOCATIONS"
        private const val TABLE_BOOKMARKS = "TABLE_BOOKMARKS"
        private const val TABLE_HIGHLIGHTS = "TABLE_HIGHLIGHTS"
        private const val TABLE_PAGINATION = "TABLE_PAGINATION"
        // The ebook and pagination tables each store a whole model as one JSON text. It is
        // produced by that model's toJson and parsed back by toEbook or toPaginationInfo.
        private const val COLUMN_JSON = "COLUMN_JSON"
        private const val COLUMN_ID = "COLUMN_ID"
        private const val COLUMN_CFI = "COLUMN_CFI"
        // Holds the text 1 or 0. getBookmarks and getHighlights return only rows with 0, so a row
        // marked 1 stays stored but is hidden from readers.
        private const val COLUMN_DELETED = "COLUMN_DELETED"

        // Public mutable slots for helper instances. Nothing in this class assigns or reads them,
        // so they stay null until they are set from outside.
        @JvmField
        var instance: DownloadSQLiteHelper? = null
        @JvmField
        var instance1: DownloadSQLiteHelper? = null
        @JvmField
        var instance2: DownloadSQLiteHelper? = null
        @JvmField
        var instance3: DownloadSQLiteHelper? = null
        @JvmField
        var instance4: DownloadSQLiteHelper? = null
        @JvmField
        var instance5: DownloadSQLiteHelper? = null
        @JvmField
        var instance6: DownloadSQLiteHelper? = null
        @JvmField
        var instance7: DownloadSQLiteHelper? = null

        // Builds the metadata from the row the cursor is on, with an empty file list for
        // populateDownloadFiles to fill afterward. Progress, size and percent sit in TEXT columns
        // and are converted by getLong and getInt. An unknown state name makes valueOf throw, and
        // the callers catch it.
        @JvmStatic
        fun toMetaData(cursor: Cursor): DownloadMetaData {
            val contentId = cursor.getLong(cursor.getColumnIndex(COLUMN_CONTENT_ID))
            val downloadBaseLocation = cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_LOCATION))
            val downloadFiles = emptyList<DownloadFile>()
            val downloadProgress = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOAD_PROGRESS))
            val downloadTotalSize = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOAD_SIZE))
            val percentComplete = cursor.getInt(cursor.getColumnIndex(COLUMN_PERCENT_COMPLETE))
            val downloadState = DownloadState.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_STATE)))
            val failureReason = cursor.getString(cursor.getColumnIndex(COLUMN_FAILURE_REASON))
            return DownloadMetaData(contentId, downloadBaseLocation, downloadFiles, downloadProgress, downloadTotalSize, percentComplete, downloadState, failureReason)
        }

        // Loads every TABLE_DOWNLOAD_FILE row with the metadata's content id and replaces its
        // downloadFiles list. With no rows, or when the query fails, the list is left as it was,
        // such as the empty list set by toMetaData.
        @JvmStatic
        fun populateDownloadFiles(database: SQLiteDatabase, metaData: DownloadMetaData) {
            var cursor: Cursor? = null
            try {
                // The id is bound as its decimal string. That matches the TEXT column, because
                // SQLite stores the Long written by internalUpdateDownloadMetaData as text there.
                cursor = database.query(TABLE_DOWNLOAD_FILE, null, COLUMN_CONTENT_ID + " = ?", arrayOf(metaData.contentId.toString()), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val downloadFiles = ArrayList<DownloadFile>()
                    // keep the files read so far if a row fails
                    try {
                        do {
                            downloadFiles.add(toDownloadFile(cursor))
                        } while (cursor.moveToNext())
                    } catch (t: Throwable) {
                    }
                    metaData.downloadFiles = downloadFiles
                }
            } catch (t: Throwable) {
            } finally {
                // When there is no cursor, the !! throws and the inner catch ignores it. The close
                // therefore only has an effect when a query ran.
                try {
                    cursor!!.close()
                } catch (t: Throwable) {
                }
            }
        }

        // Maps metadata to one metadata-table row. downloadFiles is not part of this row;
        // internalUpdateDownloadMetaData writes the files separately.
        @JvmStatic
        fun toContentValues(metaData: DownloadMetaData): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(COLUMN_CONTENT_ID, metaData.contentId)
            contentValues.put(COLUMN_DOWNLOAD_LOCATION, metaData.downloadBaseLocation)
            contentValues.put(COLUMN_DOWNLOAD_STATE, metaData.state.name)
            contentValues.put(COLUMN_DOWNLOAD_PROGRESS, metaData.downloadProgress)
            contentValues.put(COLUMN_DOWNLOAD_SIZE, metaData.downloadTotalSize)
            // The percent is computed from the metadata at the moment of saving, so it follows
            // whatever progress and size are being written.
            contentValues.put(COLUMN_PERCENT_COMPLETE, convertDownloadProgressToPercent(metaData))
            contentValues.put(COLUMN_FAILURE_REASON, metaData.failureReason)
            return contentValues
        }

        // Reads one file row. The content id column is not read, because the caller already
        // queried by that id.
        @JvmStatic
        fun toDownloadFile(cursor: Cursor): DownloadFile {
            val filePath = cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_LOCATION))
            val url = cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_URL))
            val downloadProgress = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOAD_PROGRESS))
            val downloadSize = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOAD_SIZE))
            return DownloadFile(filePath, url, downloadProgress, downloadSize)
        }

        // Leaves out the content id. internalUpdateDownloadMetaData adds it to each file's values
        // before inserting.
        @JvmStatic
        fun toContentValues(downloadFile: DownloadFile): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(COLUMN_DOWNLOAD_LOCATION, downloadFile.filePath)
            contentValues.put(COLUMN_DOWNLOAD_URL, downloadFile.downloadUrl)
            contentValues.put(COLUMN_DOWNLOAD_PROGRESS, downloadFile.downloadProgress)
            contentValues.put(COLUMN_DOWNLOAD_SIZE, downloadFile.downloadTotalSize)
            return contentValues
        }

        // Replaces the stored metadata for one content in three steps: it deletes the metadata
        // row, inserts the new row, and inserts one row per file. When onOpen has turned on
        // foreign keys, the delete cascades to the old file rows, so repeated saves do not pile up
        // files. If building the values fails, the method returns before anything is deleted.
        @JvmStatic
        fun internalUpdateDownloadMetaData(database: SQLiteDatabase, downloadMetaData: DownloadMetaData) {
            val writeValues: ContentValues
            try {
                writeValues = toContentValues(downloadMetaData)
            } catch (t: Throwable) {
                return
            }

            val contentId: Long = downloadMetaData.contentId
            try {
                database.delete(TABLE_DOWNLOAD_META_DATA, COLUMN_CONTENT_ID + " = ?", arrayOf(contentId.toString()))
            } catch (t: Throwable) {
            }

            try {
                database.insert(TABLE_DOWNLOAD_META_DATA, null, writeValues)
                // With an empty file list, only the metadata row is written, and any files removed
                // by the cascade are not replaced.
                if (downloadMetaData.downloadFiles.isNotEmpty()) {
                    for (downloadFile in downloadMetaData.downloadFiles) {
                        val downloadFileContentValues = toContentValues(downloadFile)
                        downloadFileContentValues.put(COLUMN_CONTENT_ID, contentId)
                        database.insert(TABLE_DOWNLOAD_FILE, null, downloadFileContentValues)
                    }
                }
            } catch (t: Throwable) {
            }
        }

        // Copies one completed download from the databaseId 0 tables into the databaseId 2
        // metadata table as a COMPLETED row with its location and no files. Status and location
        // are read through the helper passed in, which has to be the databaseId 0 helper. The row
        // is written to the database passed in, which is the one being created.
        @JvmStatic
        fun internalInjectDownloadDataForContent(contentId: Long, database: SQLiteDatabase, downloadSQLiteHelper: DownloadSQLiteHelper) {
            try {
                // Contents with any status other than COMPLETE are skipped. getDownloadStatus
                // gives NONE when there is no row, so contents never recorded are skipped too.
                if (downloadSQLiteHelper.getDownloadStatus(contentId) == DownloadStatus.COMPLETE) {
                    var downloadLocation: String? = null
                    var cursor: Cursor? = null
                    try {
                        // Only the first DownloadLocation row is used. A failed read leaves
                        // downloadLocation null.
                        cursor = downloadSQLiteHelper.readableDatabase.query("DownloadLocation", arrayOf("downloadLocation"), "contentId = ?", arrayOf(contentId.toString()), null, null, null)
                        if (cursor.moveToFirst()) {
                            downloadLocation = cursor.getString(0)
                        }
                    } catch (t: Throwable) {
                    } finally {
                        try {
                            cursor?.close()
                        } catch (t: Throwable) {
                        }
                    }

                    // a missing location skips the migration of this content
                    internalUpdateDownloadMetaData(database, DownloadMetaData(contentId = contentId, downloadBaseLocation = downloadLocation!!, state = DownloadState.COMPLETED))
                }
            } catch (t: Throwable) {
            }
        }

        // Reads the user row, counting each flag as true only when it is stored as 1. Any failure,
        // such as a column that getColumnIndex cannot find, gives an empty User() instead of a
        // partly filled one.
        @JvmStatic
        fun toHooplaUser(cursor: Cursor): User {
            try {
                val userId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID))
                val email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL))
                val authToken = cursor.getString(cursor.getColumnIndex(COLUMN_AUTH_TOKEN))
                val patronId = cursor.getLong(cursor.getColumnIndex(COLUMN_PATRON_ID))
                val libraryId = cursor.getLong(cursor.getColumnIndex(COLUMN_LIBRARY_ID))
                val libraryName = cursor.getString(cursor.getColumnIndex(COLUMN_LIBRARY_NAME))
                val libraryCard = cursor.getString(cursor.getColumnIndex(COLUMN_LIBRARY_CARD))
                val libraryCountryId = cursor.getLong(cursor.getColumnIndex(COLUMN_LIBRARY_COUNTRY_ID))
                val isProvisional = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PROVISIONAL)) == 1
                val lockedAccount = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ACCOUNT_LOCKED)) == 1
                return User(userId, email, authToken, patronId, libraryId, libraryName, libraryCard, libraryCountryId, isProvisional, lockedAccount)
            } catch (t: Throwable) {
                return User()
            }
        }

        // Clears the table before inserting, so getUser, which reads only the first row, finds
        // this user. The delete and the insert have separate catches, so a failed delete does not
        // stop the insert.
        @JvmStatic
        fun internalStoreUser(database: SQLiteDatabase, user: User) {
            try {
                database.delete(USER_DB_TABLE_NAME, null, null)
            } catch (t: Throwable) {
            }

            try {
                val cv = ContentValues()
                cv.put(COLUMN_USER_ID, user.userId)
                cv.put(COLUMN_EMAIL, user.email)
                cv.put(COLUMN_AUTH_TOKEN, user.authToken)
                cv.put(COLUMN_PATRON_ID, user.patronId)
                cv.put(COLUMN_LIBRARY_ID, user.libraryId)
                cv.put(COLUMN_LIBRARY_NAME, user.libraryName)
                cv.put(COLUMN_LIBRARY_CARD, user.libraryCard)
                cv.put(COLUMN_LIBRARY_COUNTRY_ID, user.libraryCountryId)
                cv.put(COLUMN_IS_PROVISIONAL, if (user.isProvisionalPatron) 1 else 0)
                cv.put(COLUMN_IS_ACCOUNT_LOCKED, if (user.isAccountLocked) 1 else 0)
                database.insert(USER_DB_TABLE_NAME, null, cv)
            } catch (t: Throwable) {
            }
        }

        // Moves the signed-in user from two older databases into the new user table, then deletes
        // both old files whatever happened. The old user row supplies id, email and token, and the
        // active patron row supplies the patron and library fields. Missing databases or rows
        // leave the defaults (empty strings, -1 ids, not provisional), and a User built from those
        // defaults is still stored.
        @JvmStatic
        fun importData(database: SQLiteDatabase) {
            var db: SQLiteDatabase? = null
            var cursor: Cursor? = null
            var id = ""
            var email = ""
            var token = ""
            try {
                // openOrCreateDatabase creates an empty file when none exists. The query then
                // fails on the missing table, and the finally block deletes the new file again.
                db = App.instance.openOrCreateDatabase("com.soldavo.user_db", Context.MODE_PRIVATE, null)
                cursor = db?.query("user", null, null, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex("id"))
                    email = cursor.getString(cursor.getColumnIndex("email"))
                    token = cursor.getString(cursor.getColumnIndex("auth_token"))
                }
            } catch (t: Throwable) {
            } finally {
                try {
                    cursor?.close()
                } catch (t: Throwable) {
                }
                try {
                    db?.close()
                } catch (t: Throwable) {
                }
                try {
                    // The delete runs in finally, so the old file is removed even when reading it
                    // failed. A later run therefore finds nothing to import.
                    App.instance.deleteDatabase("com.soldavo.user_db")
                } catch (t: Throwable) {
                }
            }

            var patronId: Long = -1
            var libraryId: Long = -1
            var patronLibraryName = ""
            var patronLibraryCard = ""
            var isProvisionalPatron = false
            try {
                db = App.instance.openOrCreateDatabase("com.soldavo.patron_db", Context.MODE_PRIVATE, null)
                // Only a patron row with active equal to 1 is taken, and only the first such row.
                cursor = db?.query("Patron", null, "active == ?", arrayOf("1"), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    patronId = cursor.getLong(cursor.getColumnIndex("id"))
                    libraryId = cursor.getLong(cursor.getColumnIndex("library_id"))
                    patronLibraryName = cursor.getString(cursor.getColumnIndex("library_name"))
                    patronLibraryCard = cursor.getString(cursor.getColumnIndex("library_card"))
                    isProvisionalPatron = cursor.getInt(cursor.getColumnIndex("provisional")) == 1
                }
            } catch (t: Throwable) {
            } finally {
                try {
                    cursor?.close()
                } catch (t: Throwable) {
                }
                try {
                    db?.close()
                } catch (t: Throwable) {
                }
                try {
                    App.instance.deleteDatabase("com.soldavo.patron_db")
                } catch (t: Throwable) {
                }
            }

            try {
                // The library country id and the account lock are not read from the old databases,
                // so they keep User's own defaults.
                internalStoreUser(database, User(id, email, token, patronId, libraryId, patronLibraryName, patronLibraryCard, isProvisionalPatron = isProvisionalPatron))
            } catch (t: Throwable) {
            }
        }

        // Adds con_id to Playbacks, giving existing rows the text -1. On a table that already has
        // con_id, the ALTER fails and the catch ignores it; the version 5 upgrade path reaches
        // this right after recreating Playbacks with that column.
        @JvmStatic
        fun onUpgradeToVersion7(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE Playbacks ADD COLUMN con_id text DEFAULT '" + -1L + "';")
            } catch (t: Throwable) {
            }

        }

        // Reads a bookmark row by literal column names that match the TABLE_BOOKMARKS schema in
        // onCreate. The timestamp, spine index and label page come from TEXT columns through
        // getLong and getInt. The modified and deleted flags are not read back.
        @JvmStatic
        fun toBookmark(cursor: Cursor): Bookmark {
            val id = cursor.getString(cursor.getColumnIndex("COLUMN_ID"))
            val timestamp = cursor.getLong(cursor.getColumnIndex("COLUMN_TIMESTAMP"))
            val cfi = cursor.getString(cursor.getColumnIndex("COLUMN_CFI"))
            val spineIndex = cursor.getInt(cursor.getColumnIndex("COLUMN_SPINE_INDEX"))
            val pageInChapterLabel = cursor.getInt(cursor.getColumnIndex("COLUMN_PAGE_IN_CHAPTER_LABEL"))
            val snippet = cursor.getString(cursor.getColumnIndex("COLUMN_SNIPPET"))
            val note = cursor.getString(cursor.getColumnIndex("COLUMN_NOTE"))
            return Bookmark(id, timestamp, cfi, spineIndex, pageInChapterLabel, snippet, note)
        }

        // Reads the same fields as toBookmark plus the decoration. A null or unknown decoration
        // name falls back to STYLE_1 instead of failing the whole row.
        @JvmStatic
        fun toHighlight(cursor: Cursor): Highlight {
            val id = cursor.getString(cursor.getColumnIndex("COLUMN_ID"))
            val timestamp = cursor.getLong(cursor.getColumnIndex("COLUMN_TIMESTAMP"))
            val cfi = cursor.getString(cursor.getColumnIndex("COLUMN_CFI"))
            val spineIndex = cursor.getInt(cursor.getColumnIndex("COLUMN_SPINE_INDEX"))
            val pageInChapterLabel = cursor.getInt(cursor.getColumnIndex("COLUMN_PAGE_IN_CHAPTER_LABEL"))
            val snippet = cursor.getString(cursor.getColumnIndex("COLUMN_SNIPPET"))
            val note = cursor.getString(cursor.getColumnIndex("COLUMN_NOTE"))
            val decoration = cursor.getString(cursor.getColumnIndex("COLUMN_DECORATION"))
            val style = try {
                HighlightStyle.valueOf(decoration!!)
            } catch (t: Throwable) {
                HighlightStyle.STYLE_1
            }
            return Highlight(id, timestamp, cfi, spineIndex, pageInChapterLabel, snippet, note, style)
        }

        // Builds the LastLocation from the row the cursor is on. COLUMN_MODIFIED_OFFLINE and
        // COLUMN_DELETED are stored in the table but not read here. Rows migrated in onCreate
        // carry -1 for both page-in-chapter fields.
        @JvmStatic
        fun toLastLocation(cursor: Cursor): LastLocation {
            val timestamp = cursor.getInt(cursor.getColumnIndex("COLUMN_TIMESTAMP"))
            val fixedLayoutPageNumber = cursor.getInt(cursor.getColumnIndex("COLUMN_FIXED_LAYOUT_PAGE_NUMBER"))
            val cfi = cursor.getString(cursor.getColumnIndex("COLUMN_CFI"))
            val spineIndex = cursor.getInt(cursor.getColumnIndex("COLUMN_SPINE_INDEX"))
            val pageInChapterPortrait = cursor.getInt(cursor.getColumnIndex("COLUMN_PAGE_IN_CHAPTER_PORTRAIT"))
            val pageInChapterLandscape = cursor.getInt(cursor.getColumnIndex("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE"))
            val percentComplete = cursor.getInt(cursor.getColumnIndex("COLUMN_PERCENT_COMPLETE"))
            return LastLocation(timestamp, fixedLayoutPageNumber, cfi, spineIndex, pageInChapterPortrait, pageInChapterLandscape, percentComplete)
        }

        // Parses the stored JSON into an EBook. Spine items that Spine.fromJson returns null for
        // are dropped, and so are chapters missing a title, href or depth. A bad page entry, a
        // missing array, or a missing top-level field instead makes the whole result null.
        @JvmStatic
        fun toEbook(cursor: Cursor): EBook? {
            val json = cursor.getString(cursor.getColumnIndex(COLUMN_JSON))
            var eBook: EBook? = null
            try {
                val jsonObject = JSONObject(json)
                // Each element of the three arrays is read with getString and parsed again as its
                // own JSON text.
                val spineArray = jsonObject.getJSONArray("spine")
                val chaptersArray = jsonObject.getJSONArray("chapters")
                val pagesArray = jsonObject.getJSONArray("pages")
                val spine = ArrayList<Spine>()
                val chapters = ArrayList<Chapter>()
                val pages = ArrayList<Page>()
                for (i in 0 until spineArray.length()) {
                    val spineItem = Spine.fromJson(spineArray.getString(i))
                    if (spineItem != null) {
                        spine.add(spineItem)
                    }
                }
                // unreadable chapters are skipped
                for (i in 0 until chaptersArray.length()) {
                    val chapterJson = chaptersArray.getString(i)
                    var chapter: Chapter? = null
                    try {
                        val chapterObject = JSONObject(chapterJson)
                        val title = chapterObject.getString("title")
                        val href = chapterObject.getString("href")
                        val depth = chapterObject.getInt("depth")
                        chapter = Chapter(title, href, depth)
                    } catch (t: Throwable) {
                    }
                    if (chapter != null) {
                        chapters.add(chapter)
                    }
                }
                // Pages have no inner catch. One page without url, mediaOverlay or smilJSON ends
                // the parse, and the method returns null.
                for (i in 0 until pagesArray.length()) {
                    val pageObject = JSONObject(pagesArray.getString(i))
                    val url = pageObject.getString("url")
                    val mediaOverlay = pageObject.getString("mediaOverlay")
                    val smilJson = pageObject.getString("smilJSON")
                    pages.add(Page(url, mediaOverlay, smilJson))
                }
                eBook = EBook(
                    relativePath = jsonObject.getString("relativePath"),
                    coverArt = jsonObject.getString("coverArt"),
                    readAlong = jsonObject.getBoolean("readAlong"),
                    spine = spine,
                    chapters = chapters,
                    pages = pages,
                    contentWidth = jsonObject.getInt("contentWidth"),
                    contentHeight = jsonObject.getInt("contentHeight"),
                    mediaOverlayClass = jsonObject.getString("mediaOverlayClass")
                )
            } catch (t: Throwable) {
            }
            return eBook
        }

        // Parses the stored JSON into portrait and landscape page lists plus their totals. Any
        // missing key or non-integer entry makes it return null, and getPaginationInfo replaces
        // that null with an empty value.
        @JvmStatic
        fun toPaginationInfo(cursor: Cursor): PaginationInfo? {
            val json = cursor.getString(cursor.getColumnIndex(COLUMN_JSON))
            var paginationInfo: PaginationInfo? = null
            try {
                val jsonObject = JSONObject(json)
                val portraitArray = jsonObject.getJSONArray("portraitPagination")
                val portraitPagination = ArrayList<Int>()
                for (i in 0 until portraitArray.length()) {
                    portraitPagination.add(portraitArray.getInt(i))
                }
                val landscapeArray = jsonObject.getJSONArray("landscapePagination")
                val landscapePagination = ArrayList<Int>()
                for (i in 0 until landscapeArray.length()) {
                    landscapePagination.add(landscapeArray.getInt(i))
                }
                paginationInfo = PaginationInfo(portraitPagination, jsonObject.getInt("portraitTotalPages"), landscapePagination, jsonObject.getInt("landscapeTotalPages"))
            } catch (t: Throwable) {
            }
            return paginationInfo
        }

        // Builds a TABLE_LAST_LOCATIONS row, storing the modified flag as the text 1 or 0.
        // COLUMN_DELETED is not set, so an inserted row leaves it null, and an update leaves its
        // value unchanged.
        @JvmStatic
        fun toContentValues(contentId: Long, lastLocation: LastLocation, hasBeenModifiedByCurrentDevice: Boolean): ContentValues {
            val cv = ContentValues()
            cv.put("COLUMN_CONTENT_ID", contentId)
            cv.put("COLUMN_TIMESTAMP", lastLocation.timestamp)
            cv.put("COLUMN_FIXED_LAYOUT_PAGE_NUMBER", lastLocation.fixedLayoutPageNumber)
            cv.put("COLUMN_CFI", lastLocation.reflowableCfi)
            cv.put("COLUMN_SPINE_INDEX", lastLocation.reflowableSpineIndex)
            cv.put("COLUMN_PAGE_IN_CHAPTER_PORTRAIT", lastLocation.reflowablePageInChapterPortrait)
            cv.put("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE", lastLocation.reflowablePageInChapterLandscape)
            cv.put("COLUMN_PERCENT_COMPLETE", lastLocation.percentComplete)
            cv.put("COLUMN_MODIFIED_OFFLINE", if (hasBeenModifiedByCurrentDevice) "1" else "0")
            return cv
        }

        // Builds a full bookmark row including the content id and both flags as text 1 or 0.
        // internalModifyBookmark uses it to insert new rows and, with deleted true, to mark a row
        // as deleted.
        @JvmStatic
        fun toContentValues(contentId: Long, bookmark: Bookmark, hasBeenModifiedByCurrentDevice: Boolean, deleted: Boolean): ContentValues {
            val cv = ContentValues()
            cv.put("COLUMN_ID", bookmark.id)
            cv.put("COLUMN_TIMESTAMP", bookmark.timestamp)
            cv.put("COLUMN_CFI", bookmark.cfi)
            cv.put("COLUMN_SPINE_INDEX", bookmark.spineIndex)
            cv.put("COLUMN_PAGE_IN_CHAPTER_LABEL", bookmark.pageInChapterLabel)
            cv.put("COLUMN_SNIPPET", bookmark.snippet)
            cv.put("COLUMN_NOTE", bookmark.note)
            cv.put("COLUMN_CONTENT_ID", contentId)
            cv.put("COLUMN_MODIFIED_OFFLINE", if (hasBeenModifiedByCurrentDevice) "1" else "0")
            cv.put("COLUMN_DELETED", if (deleted) "1" else "0")
            return cv
        }

        // Same layout as the bookmark row plus COLUMN_DECORATION, which stores the style name for
        // toHighlight to read back with valueOf. The parameter order differs from the bookmark
        // version: the highlight comes before the content id.
        @JvmStatic
        fun toContentValues(highlight: Highlight, contentId: Long, hasBeenModifiedByCurrentDevice: Boolean, deleted: Boolean): ContentValues {
            val cv = ContentValues()
            cv.put("COLUMN_ID", highlight.id)
            cv.put("COLUMN_TIMESTAMP", highlight.timestamp)
            cv.put("COLUMN_CFI", highlight.cfi)
            cv.put("COLUMN_SPINE_INDEX", highlight.spineIndex)
            cv.put("COLUMN_PAGE_IN_CHAPTER_LABEL", highlight.pageInChapterLabel)
            cv.put("COLUMN_SNIPPET", highlight.snippet)
            cv.put("COLUMN_NOTE", highlight.note)
            cv.put("COLUMN_DECORATION", highlight.decoration.name)
            cv.put("COLUMN_CONTENT_ID", contentId)
            cv.put("COLUMN_MODIFIED_OFFLINE", if (hasBeenModifiedByCurrentDevice) "1" else "0")
            cv.put("COLUMN_DELETED", if (deleted) "1" else "0")
            return cv
        }

        // marks the highlight as deleted when modified offline, otherwise removes the row
        @JvmStatic
        fun deleteHighlight(db: SQLiteDatabase, contentId: Long, highlight: Highlight, delete: Boolean) {
            // Rows are matched on id, cfi and content id together. The flag chooses the branch and
            // is also stored as the modified value, so a marked row gets 1 in both
            // COLUMN_MODIFIED_OFFLINE and COLUMN_DELETED.
            if (delete) {
                db.update(
                    TABLE_HIGHLIGHTS,
                    toContentValues(highlight, contentId, delete, true),
                    "$COLUMN_ID = ? AND $COLUMN_CFI = ? AND $COLUMN_CONTENT_ID = ?",
                    arrayOf(highlight.id, highlight.cfi, contentId.toString())
                )
            } else {
                // A removed row leaves nothing behind for getHighlights to hide.
                db.delete(TABLE_HIGHLIGHTS, "$COLUMN_ID = ? AND $COLUMN_CFI = ? AND $COLUMN_CONTENT_ID = ?", arrayOf(highlight.id, highlight.cfi, contentId.toString()))
            }
        }

        // Adds the playback speed column and inserts a row seeded with the speed saved in
        // SharedPreferences, or 1 when none was saved. In onCreate the table starts empty, so this
        // insert creates the settings row and the later steps only update it. If the ALTER fails,
        // the insert is skipped.
        @JvmStatic
        fun upgradeToDbVersion2(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN audiobook_playback_speed REAL;")
                val cv = ContentValues()
                cv.put(COLUMN_AUDIOBOOK_PLAYBACK_SPEED, App.instance.getSharedPreferences("hoopla.preferences.app_links", Context.MODE_PRIVATE).getFloat(PLAYBACK_SPEED_KEY, 1f))
                db.insert(USER_PREFERENCES_DB_TABLE_NAME, null, cv)
            } catch (t: Throwable) {
            }

        }

        // Adds seven feature flags as INTEGER columns and sets each of them to 0 on every row. All
        // the steps share one try, so if one ALTER fails, the remaining columns and all the
        // defaults are skipped.
        @JvmStatic
        fun upgradeToDbVersion3(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN ppu_enabled INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN est_enabled INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN holds_enabled INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN requests_enabled INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN auto_borrows_enabled INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN hold_emails_enabled INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN hold_push_notifications_enabled INTEGER;")
                val cv = ContentValues()
                cv.put(COLUMN_PPU_ENABLED, 0)
                cv.put(COLUMN_EST_ENABLED, 0)
                cv.put(COLUMN_HOLDS_ENABLED, 0)
                cv.put(COLUMN_REQUESTS_ENABLED, 0)
                cv.put(COLUMN_AUTO_BORROWS_ENABLED, 0)
                cv.put(COLUMN_HOLD_EMAILS_ENABLED, 0)
                cv.put(COLUMN_HOLD_PUSH_NOTIFICATIONS_ENABLED, 0)
                db.update(USER_PREFERENCES_DB_TABLE_NAME, cv, null, null)
            } catch (t: Throwable) {
            }

        }

        // Adds chapter mode and the preset flag, both set to 1, and the bookmark sort type, set to
        // RECENT. RECENT is a name that getAudiobookBookmarkSortType can read back with valueOf.
        @JvmStatic
        fun upgradeToDbVersion4(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN ab_player_chapter_mode INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN ab_player_playback_speed_is_preset INTEGER;")
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN ab_bookmark_sort_type TEXT;")
                val cv = ContentValues()
                cv.put(COLUMN_AUDIOBOOK_PLAYER_CHAPTER_MODE, 1)
                cv.put(COLUMN_AUDIOBOOK_PLAYER_PLAYBACK_SPEED_PRESET, 1)
                cv.put(COLUMN_AUDIOBOOK_BOOKMARK_SORT_TYPE, "RECENT")
                db.update(USER_PREFERENCES_DB_TABLE_NAME, cv, null, null)
            } catch (t: Throwable) {
            }

        }

        // Adds the theme mode column as TEXT. It stores 1 when the device runs below Android Q
        // (API 29) and -1 from Q on.
        @JvmStatic
        fun upgradeToDbVersion5(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN COLUMN_APP_THEME_MODE TEXT;")
                val cv = ContentValues()
                cv.put("COLUMN_APP_THEME_MODE", if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) 1 else -1)
                db.update(USER_PREFERENCES_DB_TABLE_NAME, cv, null, null)
            } catch (t: Throwable) { }
        }

        // Adds the default availability column and sets it to ALL_TITLES. upgradeToDbVersion8
        // calls this step again whenever the column is missing.
        @JvmStatic
        fun upgradeToDbVersion6(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN COLUMN_DEFAULT_AVAILABILITY TEXT;")
                val cv = ContentValues()
                cv.put(COLUMN_DEFAULT_AVAILABILITY, "ALL_TITLES")
                db.update(USER_PREFERENCES_DB_TABLE_NAME, cv, null, null)
            } catch (t: Throwable) {
            }

        }

        // Adds the kids mode PIN column and writes the same initial value to every row.
        @JvmStatic
        fun upgradeToDbVersion7(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE $USER_PREFERENCES_DB_TABLE_NAME ADD COLUMN COLUMN_KIDS_MODE_PIN TEXT;")
                val cv = ContentValues()
                cv.put(COLUMN_KIDS_MODE_PIN, "")
                db.update(USER_PREFERENCES_DB_TABLE_NAME, cv, null, null)
            } catch (t: Throwable) {
            }

        }

        @JvmStatic
        fun upgradeToDbVersion8(db: SQLiteDatabase) {
            try {
                val sql = "" +
                        "SELECT COUNT(*) " +
                        "FROM pragma_table_info('user_preferences') " +
                        "WHERE name='COLUMN_DEFAULT_AVAILABILITY'"
                val cursor = db.rawQuery(sql, null)
                // will only return exactly one row, with column 'COUNT(*)'
                val columnMissing = cursor.use { it.moveToFirst() && it.getInt(it.getColumnIndex("COUNT(*)")) == 0 }
                if (columnMissing) {
                    upgradeToDbVersion6(db)
                }
            } catch (t: Throwable) {
            }

        }
    }

    /**
     * Builds the schema chosen by databaseId in a new database file. Ids 2, 6 and 7 also migrate
     * data from older stores while creating, and id 5 replays every settings upgrade step.
     * SQLiteOpenHelper calls this inside a transaction before setting the version.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // The branches for ids 0, 1, 3, 5 and the else case do not catch a failed CREATE. The
        // exception propagates, the transaction rolls back, and the version stays unset. The other
        // branches swallow their errors.
        when (databaseId) {
            0 -> {
                // The databaseId 0 tables have no key on contentId. Writers keep one row per content
                // by updating first and inserting only when no row changed.
                db.execSQL("CREATE TABLE " + "DownloadData" + " (contentId TEXT, downloadId TEXT);")
                db.execSQL("CREATE TABLE " + "DownloadLocation" + " (contentId TEXT, downloadLocation TEXT);")
                db.execSQL("CREATE TABLE " + "DownloadStatus" + " (contentId TEXT, status TEXT);")
                db.execSQL("CREATE TABLE " + "ProcessingProgress" + " (contentId TEXT, progress INTEGER);")
                db.execSQL("CREATE TABLE " + "DownloadProgress" + " (contentId TEXT, progress INTEGER);")
                db.execSQL("CREATE TABLE " + "RenewStatus" + " (contentId TEXT, status TEXT);")
            }
            // Only the table is created here. getCurrentDownloadLocation returns an empty string
            // until a row has been written.
            1 -> db.execSQL("CREATE TABLE download_location(location TEXT);")
            // Both CREATE statements and the migration share one try. If the metadata table fails,
            // the file table and the migration are skipped too.
            2 -> try {
                db.execSQL(
                    "CREATE TABLE " + TABLE_DOWNLOAD_META_DATA + "(" +
                            COLUMN_CONTENT_ID + " TEXT PRIMARY KEY, " +
                            COLUMN_DOWNLOAD_LOCATION + " TEXT, " +
                            COLUMN_DOWNLOAD_PROGRESS + " TEXT, " +
                            COLUMN_DOWNLOAD_SIZE + " TEXT, " +
                            COLUMN_PERCENT_COMPLETE + " TEXT, " +
                            COLUMN_DOWNLOAD_STATE + " TEXT, " +
                            COLUMN_FAILURE_REASON + " TEXT);"
                )
                // ON DELETE CASCADE only takes effect while foreign keys are on, and onOpen turns
                // them on for this databaseId.
                db.execSQL(
                    "CREATE TABLE " + TABLE_DOWNLOAD_FILE + "(" +
                            COLUMN_CONTENT_ID + " TEXT, " +
                            COLUMN_DOWNLOAD_LOCATION + " TEXT, " +
                            COLUMN_DOWNLOAD_URL + " TEXT, " +
                            COLUMN_DOWNLOAD_PROGRESS + " TEXT, " +
                            COLUMN_DOWNLOAD_SIZE + " TEXT, " +
                            "FOREIGN KEY (" + COLUMN_CONTENT_ID + ") REFERENCES " + TABLE_DOWNLOAD_META_DATA + " (" + COLUMN_CONTENT_ID + ") ON DELETE CASCADE);"
                )
                // Completed downloads recorded in the databaseId 0 tables are copied into the new
                // tables for every known playable content.
                val framework = Framework.instance
                // The status and location reads go through Framework's downloadSQLiteHelper, not
                // through the database being created here.
                val downloadSQLiteHelper = framework.downloadSQLiteHelper
                val playableContentDataStore = framework.playableContentDataStore
                // Every content in playableContentDataStore.all is checked. A failure on one
                // content is caught so that the rest still migrate.
                for (content in playableContentDataStore.all) {
                    try {
                        internalInjectDownloadDataForContent(content.contentId, db, downloadSQLiteHelper)
                    } catch (t: Throwable) {
                    }
                }
            } catch (t: Throwable) {
            }

            3 -> {
                // The new Playbacks table already includes con_id. On the upgrade path,
                // onUpgradeToVersion7 adds that column separately.
                db.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)")
                db.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)")
            }
            // Both tables store the ids as REAL. getAndRemovePostPlayInfo reads them back with
            // getLong.
            4 -> try {
                db.execSQL("CREATE TABLE PostPlayInfo(titleId REAL, contentId REAL, circId REAL);")
                db.execSQL("CREATE TABLE DisplayedSuggestion(contentId REAL, circId REAL);")
            } catch (t: Throwable) {
            }
            5 -> {
                // A new file starts with the five original columns and then runs every upgrade
                // step in order, so a fresh install ends with the same columns as an upgraded one.
                // The order matters: step 2 inserts the row that steps 3 to 7 then update.
                db.execSQL("CREATE TABLE " + USER_PREFERENCES_DB_TABLE_NAME + " (push_notifications INTEGER, email_notifications INTEGER, wifi_downloads INTEGER, kids_mode INTEGER, hide_history INTEGER);")
                upgradeToDbVersion2(db)
                upgradeToDbVersion3(db)
                upgradeToDbVersion4(db)
                upgradeToDbVersion5(db)
                upgradeToDbVersion6(db)
                upgradeToDbVersion7(db)
                upgradeToDbVersion8(db)
            }
            // The import runs right after the table exists, so the previous sign-in carries over.
            // A failure in either the CREATE or the import is swallowed.
            6 -> try {
                db.execSQL("CREATE TABLE " + USER_DB_TABLE_NAME + "(" +
                        COLUMN_USER_ID + " TEXT, " +
                        COLUMN_EMAIL + " TEXT, " +
                        COLUMN_AUTH_TOKEN + " TEXT, " +
                        COLUMN_PATRON_ID + " TEXT, " +
                        COLUMN_LIBRARY_ID + " TEXT, " +
                        COLUMN_LIBRARY_NAME + " TEXT, " +
                        COLUMN_LIBRARY_CARD + " TEXT, " +
                        COLUMN_LIBRARY_COUNTRY_ID + " TEXT, " +
                        COLUMN_IS_PROVISIONAL + " INTEGER, " +
                        COLUMN_IS_ACCOUNT_LOCKED + " INTEGER);")
                importData(db)
            } catch (t: Throwable) {
            }


            7 -> {
                // All five reader tables are created in one try. If one fails, the later ones are
                // not created, but the migration below still runs.
                try {
                    db.execSQL("CREATE TABLE " + "TABLE_EBOOKS" + "(" +
                            "COLUMN_CONTENT_ID" + " text, " +
                            "COLUMN_JSON" + " text);")

                    db.execSQL("CREATE TABLE " + "TABLE_LAST_LOCATIONS" + "(" +
                            "COLUMN_CONTENT_ID" + " text, " +
                            "COLUMN_TIMESTAMP" + " text, " +
                            "COLUMN_FIXED_LAYOUT_PAGE_NUMBER" + " text, " +
                            "COLUMN_CFI" + " text, " +
                            "COLUMN_SPINE_INDEX" + " text, " +
                            "COLUMN_PAGE_IN_CHAPTER_PORTRAIT" + " text, " +
                            "COLUMN_PAGE_IN_CHAPTER_LANDSCAPE" + " text, " +
                            "COLUMN_PERCENT_COMPLETE" + " text, " +
                            "COLUMN_MODIFIED_OFFLINE" + " text, " +
                            "COLUMN_DELETED" + " text);")

                    db.execSQL("CREATE TABLE " + "TABLE_BOOKMARKS" + "(" +
                            "COLUMN_ID" + " text, " +
                            "COLUMN_CONTENT_ID" + " text, " +
                            "COLUMN_TIMESTAMP" + " text, " +
                            "COLUMN_CFI" + " text, " +
                            "COLUMN_SPINE_INDEX" + " text, " +
                            "COLUMN_PAGE_IN_CHAPTER_LABEL" + " text, " +
                            "COLUMN_SNIPPET" + " text, " +
                            "COLUMN_NOTE" + " text, " +
                            "COLUMN_MODIFIED_OFFLINE" + " text, " +
                            "COLUMN_DELETED" + " text);")

                    db.execSQL("CREATE TABLE " + "TABLE_HIGHLIGHTS" + "(" +
                            "COLUMN_ID" + " text, " +
                            "COLUMN_CONTENT_ID" + " text, " +
                            "COLUMN_TIMESTAMP" + " text, " +
                            "COLUMN_CFI" + " text, " +
                            "COLUMN_SPINE_INDEX" + " text, " +
                            "COLUMN_PAGE_IN_CHAPTER_LABEL" + " text, " +
                            "COLUMN_SNIPPET" + " text, " +
                            "COLUMN_NOTE" + " text, " +
                            "COLUMN_DECORATION" + " text, " +
                            "COLUMN_MODIFIED_OFFLINE" + " text, " +
                            "COLUMN_DELETED" + " text);")

                    db.execSQL("CREATE TABLE " + "TABLE_PAGINATION" + "(" +
                            "COLUMN_CONTENT_ID" + " text, " +
                            "COLUMN_JSON" + " text);")
                } catch (t: Throwable) {
                }


                // One ContentValues is reused for every migrated row and cleared after each
                // insert. This keeps fields from a last-location row out of the next bookmark row.
                var cv = ContentValues()
                // without the old reader database there is nothing to migrate or delete
                val ereaderDB = try {
                    // openOrCreateDatabase makes an empty file when none exists. The query then
                    // fails on the missing Bookmark table, and the file is deleted at the end like
                    // a real one.
                    Framework.applicationContext.openOrCreateDatabase("hoopla.EReader", Context.MODE_PRIVATE, null)
                } catch (t: Throwable) {
                    return
                }
                var cursor: Cursor? = null
                try {
                    // Each old Bookmark row becomes either a last location or a bookmark,
                    // depending on its label.
                    cursor = ereaderDB.query("Bookmark", null, null, null, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val remoteId = cursor.getString(cursor.getColumnIndex("id"))
                            var label = cursor.getString(cursor.getColumnIndex("label"))
                            // A null label is treated as empty, so neither the lowercase check nor
                            // the snippet sees null.
                            if (label == null) {
                                label = ""
                            }
                            val cfi = cursor.getString(cursor.getColumnIndex("startcfi"))

                            cv.put("COLUMN_CONTENT_ID", cursor.getString(cursor.getColumnIndex("contentid")))
                            cv.put("COLUMN_TIMESTAMP", cursor.getString(cursor.getColumnIndex("timestamp")))
                            cv.put("COLUMN_CFI", cfi)
                            // The spine index is derived from the start cfi with
                            // CfiUtils.getSpineIndexForCfi.
                            cv.put("COLUMN_SPINE_INDEX", CfiUtils.getSpineIndexForCfi(cfi))

                            // A row whose label contains this marker, in any letter case, is a
                            // saved reading position. It keeps its fixed-layout page and percent,
                            // and both page-in-chapter fields are set to -1.
                            if (label.lowercase().contains("ebook_reader.lastlocation.")) {
                                cv.put("COLUMN_FIXED_LAYOUT_PAGE_NUMBER", cursor.getString(cursor.getColumnIndex("fixedlayoutposition")))
                                cv.put("COLUMN_PERCENT_COMPLETE", cursor.getString(cursor.getColumnIndex("percentcomplete")))
                                cv.put("COLUMN_PAGE_IN_CHAPTER_PORTRAIT", "-1")
                                cv.put("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE", "-1")

                                db.insert("TABLE_LAST_LOCATIONS", null, cv)
                            } else {
                                cv.put("COLUMN_ID", remoteId)
                                cv.put("COLUMN_PAGE_IN_CHAPTER_LABEL", 0)
                                cv.put("COLUMN_SNIPPET", label)
                                cv.put("COLUMN_NOTE", "")
                                // A bookmark with a null or blank remote id is marked as modified
                                // on this device (1); one that has an id gets 0.
                                cv.put("COLUMN_MODIFIED_OFFLINE", if (remoteId.isNullOrBlank()) "1" else "0")
                                cv.put("COLUMN_DELETED", "0")

                                db.insert("TABLE_BOOKMARKS", null, cv)
                            }

                            cv.clear()
                        } while (cursor.moveToNext())
                    }
                } catch (t: Throwable) {
                } finally {
                    try {
                        cursor?.close()
                    } catch (t: Throwable) {
                    }

                    try {
                        // The old tables are emptied in finally, so even a migration that stopped
                        // partway leaves no rows behind to import a second time.
                        ereaderDB.delete("Bookmark", null, null)
                        ereaderDB.delete("OfflineModifiedBookmark", null, null)
                        ereaderDB.delete("Pagination", null, null)
                        ereaderDB.delete("TABLE_EBOOKS", null, null)
                    } catch (t: Throwable) {
                    }

                    try {
                        ereaderDB.close()
                    } catch (t: Throwable) {
                    }
                }

                try {
                    // The whole old file is removed after it is closed. The table deletes above
                    // have already run even if removing the file fails.
                    Framework.applicationContext.deleteDatabase("hoopla.EReader")
                } catch (t: Throwable) {
                }
            }

            else -> db.execSQL("CREATE TABLE http_cache(cache_key TEXT, expires TEXT, response TEXT);")
        }
    }

    /**
     * Brings an existing file from oldVersion to the current version for its databaseId. Ids 1 and
     * 2 need no steps. Ids 4, 7 and any others have no branch, so upgrading them only raises the
     * stored version.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when (databaseId) {
            // For databaseId 0, a file at version 1 lacks both DownloadProgress and RenewStatus.
            // Any other old version gets only RenewStatus created.
            0 -> if (oldVersion == 1) {
                db.execSQL("CREATE TABLE " + "DownloadProgress" + " (contentId TEXT, progress INTEGER);")
                db.execSQL("CREATE TABLE " + "RenewStatus" + " (contentId TEXT, status TEXT);")
            } else {
                db.execSQL("CREATE TABLE " + "RenewStatus" + " (contentId TEXT, status TEXT);")
            }
            1, 2 -> {
            }
            // Old playback rows are discarded along with FailedDownloads. Each DROP has its own
            // catch, so a missing table does not stop the rest.
            3 -> if (oldVersion < 5) { // older versions: drop and recreate
                try {
                    db.execSQL("DROP TABLE FailedDownloads")
                } catch (t: Throwable) {
                }

                try {
                    db.execSQL("DROP TABLE FailedPlayback")
                } catch (t: Throwable) {
                }

                try {
                    db.execSQL("DROP TABLE Playbacks")
                } catch (t: Throwable) {
                }

                db.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)")
                db.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)")
            } else if (oldVersion == 5) {
                try { // retain existing pending playback data
                    // Renaming first keeps the old rows so they can be copied into tables created
                    // with the current layout. The temporary tables are dropped afterward.
                    db.execSQL("ALTER TABLE Playbacks" + " RENAME TO " + "temp_Playbacks" + ";")
                } catch (t: Throwable) {
                }

                try {
                    db.execSQL("ALTER TABLE FailedPlayback" + " RENAME TO " + "temp_FailedPlayback" + ";")
                } catch (t: Throwable) {
                }

                val CREATE_PLAYBACKS_TABLE = "CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)"
                db.execSQL(CREATE_PLAYBACKS_TABLE)
                val CREATE_PLAYBACK_ERROR_TABLE = "CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)"
                db.execSQL(CREATE_PLAYBACK_ERROR_TABLE)

                try {
                    // Only circ_id, seg_id, source and time are copied. _id is assigned anew by
                    // the integer primary key.
                    db.execSQL("INSERT INTO Playbacks (circ_id, seg_id, source, time) SELECT circ_id, seg_id, source, time FROM temp_Playbacks;")
                } catch (t: Throwable) {
                }

                try {
                    db.execSQL("INSERT INTO FailedPlayback (con_id, seg_id, error) SELECT con_id, seg_id, error FROM temp_FailedPlayback;")
                } catch (t: Throwable) {
                }

                try {
                    db.execSQL("DROP TABLE temp_Playbacks;")
                } catch (t: Throwable) {
                }

                try {
                    db.execSQL("DROP TABLE temp_FailedPlayback;")
                } catch (t: Throwable) {
                }

                onUpgradeToVersion7(db) // add "con_id" column

            } else if (oldVersion == 6) {
                // A version 6 file needs only the con_id column.
                onUpgradeToVersion7(db)
            }
            // Each step runs only when the old version predates it, in ascending order. Example: a
            // version 3 file runs steps 4 through 7. Step 8 runs on every upgrade, because it
            // checks the schema itself.
            5 -> {
                if (oldVersion < 2) {
                    upgradeToDbVersion2(db)
                }
                if (oldVersion < 3) {
                    upgradeToDbVersion3(db)
                }
                if (oldVersion < 4) {
                    upgradeToDbVersion4(db)
                }
                if (oldVersion < 5) {
                    upgradeToDbVersion5(db)
                }
                if (oldVersion < 6) {
                    upgradeToDbVersion6(db)
                }
                if (oldVersion < 7) {
                    upgradeToDbVersion7(db)
                }
                upgradeToDbVersion8(db)
            }

            // The user table gains the country id column, defaulting to -1, from version 2, and
            // the account lock flag, defaulting to 0, from version 3. A version 1 file gets both.
            6 -> {
                if (oldVersion < 2) {
                    try {
                        db.execSQL("ALTER TABLE user ADD COLUMN COLUMN_LIBRARY_COUNTRY_ID TEXT DEFAULT '-1';")
                    } catch (t: Throwable) {
                    }
                }

                if (oldVersion < 3) {
                    try {
                        db.execSQL("ALTER TABLE user ADD COLUMN COLUMN_IS_ACCOUNT_LOCKED INTEGER DEFAULT 0;")
                    } catch (t: Throwable) {
                    }
                }
            }
        }
    }

    override fun onOpen(db: SQLiteDatabase) {
        when (databaseId) {
            2 -> {
                super.onOpen(db)
                try {
                    // allow foreign keys and related constraints to be enforced
                    db.execSQL("PRAGMA foreign_keys=ON")
                } catch (t: Throwable) {
                }
            }
            else -> super.onOpen(db)
        }
    }

    /**
     * Entry point to internalUpdateDownloadMetaData using this helper's writable database. A
     * failure to open the database is swallowed the same way as a failed write.
     */
    override fun updateDownloadMetaData(downloadMetaData: DownloadMetaData) {
        val database: SQLiteDatabase
        try {
            database = writableDatabase
            internalUpdateDownloadMetaData(database, downloadMetaData)
        } catch (t: Throwable) {
        }

    }

    /**
     * Returns every stored download with its files. A row that fails to convert ends the loop, and
     * the rows already read are still returned.
     */
    fun getAllDownloadMetaData(): ArrayList<DownloadMetaData> {
        val downloadMetaDataList = ArrayList<DownloadMetaData>()
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            database = readableDatabase
            cursor = database!!.query(TABLE_DOWNLOAD_META_DATA, null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val metaData = toMetaData(cursor)
                    // populateDownloadFiles runs a second query for each row while this cursor
                    // stays open.
                    populateDownloadFiles(database, metaData)
                    downloadMetaDataList.add(metaData)
                } while (cursor.moveToNext())
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor!!.close()
            } catch (t: Throwable) {
            }
        }

        return downloadMetaDataList
    }

    /**
     * Returns the stored metadata with its files. When there is no row or the read fails, it
     * returns a fresh DownloadMetaData holding only the content id. The return type is non-null,
     * so callers always get an object.
     */
    override fun getDownloadMetaData(contentId: Long): DownloadMetaData {
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null

        return try {
            database = readableDatabase
            cursor = database!!.query(TABLE_DOWNLOAD_META_DATA, null, COLUMN_CONTENT_ID + " = ?", arrayOf(contentId.toString()), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val downloadMetaData = toMetaData(cursor)
                populateDownloadFiles(database, downloadMetaData)
                downloadMetaData
            } else {
                DownloadMetaData(contentId = contentId)
            }
        } catch (t: Throwable) {
            DownloadMetaData(contentId = contentId)
        } finally {
            try {
                cursor!!.close()
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Takes the first row whose state is STARTED or PROCESSING, together with its files. There is
     * no ORDER BY, so which row comes first is up to SQLite. Returns null when there is no such
     * row or the query fails.
     */
    override fun getNextIncompleteDownload(): DownloadMetaData? {
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        var downloadMetaData: DownloadMetaData? = null
        try {
            database = readableDatabase
            cursor = database!!.rawQuery("SELECT * FROM TABLE_DOWNLOAD_META_DATA WHERE COLUMN_DOWNLOAD_STATE IN ('STARTED', 'PROCESSING');", null)
            if (cursor != null && cursor.moveToFirst()) {
                downloadMetaData = toMetaData(cursor)
                populateDownloadFiles(database, downloadMetaData)
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }

        return downloadMetaData
    }

    /**
     * Runs the same query as getNextIncompleteDownload but only reports whether a first row
     * exists. A failed query gives false.
     */
    override fun hasIncompleteDownload(): Boolean {
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        return try {
            database = readableDatabase
            cursor = database!!.rawQuery("SELECT * FROM TABLE_DOWNLOAD_META_DATA WHERE COLUMN_DOWNLOAD_STATE IN ('STARTED', 'PROCESSING');", null)
            cursor.moveToFirst()
        } catch (t: Throwable) {
            false
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }

    }

    /**
     * Reads the databaseId 0 DownloadStatus table. No row, an unparsable value or a failure all give
     * NONE.
     */
    @Synchronized
    override fun getDownloadStatus(contentId: Long): DownloadStatus {
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        var downloadStatus: DownloadStatus? = null
        try {
            database = readableDatabase
            cursor = database!!.query("DownloadStatus", arrayOf("status"), "contentId = ?", arrayOf(contentId.toString()), null, null, null)
            if (cursor.moveToFirst()) {
                downloadStatus = DownloadStatus.fromString(cursor.getString(0))
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }

        return downloadStatus ?: DownloadStatus.NONE
    }

    /**
     * Starts from NONE. If RenewStatus.fromString gives null for the stored text, the final elvis
     * returns NONE.
     */
    override fun getRenewStatus(contentId: Long): RenewStatus {
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        var renewStatus: RenewStatus? = RenewStatus.NONE
        try {
            database = readableDatabase
            cursor = database!!.query("RenewStatus", arrayOf("status"), "contentId = ?", arrayOf(contentId.toString()), null, null, null)
            if (cursor.moveToFirst()) {
                renewStatus = RenewStatus.fromString(cursor.getString(0))
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }

        return renewStatus ?: RenewStatus.NONE
    }

    /**
     * Stores the status name, which getRenewStatus parses back with RenewStatus.fromString.
     */
    override fun updateRenewStatus(contentId: Long, renewStatus: RenewStatus) {
        try {
            val database = writableDatabase
            val contentValues = ContentValues()
            contentValues.put("status", renewStatus.name)
            // try to update an existing row
            val rowsAffected = database.update("RenewStatus", contentValues, "contentId = ?", arrayOf(contentId.toString()))
            // When no row matched, the content id is added to the same values and a new row is
            // inserted. A later call for that content then updates this row instead of adding
            // another.
            if (rowsAffected <= 0) {
                contentValues.put("contentId", contentId)
                database.insert("RenewStatus", null, contentValues)
            }
        } catch (t: Throwable) {
        }

    }

    /**
     * Reads the first row of the databaseId 1 table. Returns an empty string when the table has no
     * row or the read fails.
     */
    fun getCurrentDownloadLocation(): String {
        var cursor: Cursor? = null
        var location = ""
        try {
            cursor = writableDatabase.query("download_location", null, null, null, null, null, null)
            if (cursor.moveToFirst()) {
                location = cursor.getString(cursor.getColumnIndex("location"))
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }
        return location
    }

    /**
     * Returns the stored pagination for the content. tristateBoolean, an empty PaginationInfo with
     * zero totals, is returned when there is no row, the JSON does not parse, or the read fails.
     */
    fun getPaginationInfo(contentId: Long): PaginationInfo {
        val tristateBoolean = PaginationInfo(emptyList<Int>(), 0, emptyList<Int>(), 0)
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query(
                TABLE_PAGINATION,
                null,
                COLUMN_CONTENT_ID + " = ?",
                arrayOf(contentId.toString()),
                null,
                null,
                null)
            if (cursor != null && cursor.moveToFirst()) {
                // Returning inside try still runs finally, so the cursor is closed on this path
                // too.
                return toPaginationInfo(cursor) ?: tristateBoolean
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }
        return tristateBoolean
    }

    /**
     * Stores the whole pagination as JSON. It updates the content's row, or inserts one with the
     * id as its decimal string when no row matched.
     */
    fun updatePaginationInfo(contentId: Long, paginationInfo: PaginationInfo) {
        try {
            val db = writableDatabase
            val cv = ContentValues()
            cv.put(COLUMN_JSON, paginationInfo.toJson())
            val rowsUpdated = db.update(TABLE_PAGINATION, cv, "$COLUMN_CONTENT_ID = ?", arrayOf(contentId.toString()))
            if (rowsUpdated == 0) {
                cv.put(COLUMN_CONTENT_ID, contentId.toString())
                db.insert(TABLE_PAGINATION, null, cv)
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Returns the parsed EBook from the first row for the content. Returns null when there is no
     * row, the JSON does not parse, or the read fails.
     */
    fun retrieveEbook(contentId: Long): EBook? {
        var cursor: Cursor? = null
        var eBook: EBook? = null
        try {
            val database = readableDatabase
            cursor = database!!.query(TABLE_EBOOKS, null, "$COLUMN_CONTENT_ID = ?", arrayOf(contentId.toString()), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                eBook = toEbook(cursor)
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }
        return eBook
    }

    /**
     * Uses the same update-then-insert as updatePaginationInfo, keeping one JSON row per content
     * in TABLE_EBOOKS.
     */
    fun createOrUpdateEbook(contentId: Long, eBook: EBook) {
        try {
            val database = writableDatabase
            val cv = ContentValues()
            cv.put(COLUMN_JSON, eBook.toJson())
            val rowCount = database.update(TABLE_EBOOKS, cv, "$COLUMN_CONTENT_ID = ?", arrayOf(contentId.toString()))
            if (rowCount == 0) {
                cv.put(COLUMN_CONTENT_ID, contentId.toString())
                database.insert(TABLE_EBOOKS, null, cv)
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Updates the content's last location row, or inserts one when none matched. The selection
     * puts the id inline in quotes. Because contentId is a Long, that text is only digits and
     * maybe a minus sign, and the quoted form matches the text stored in the column.
     */
    fun storeLastLocation(contentId: Long, lastLocation: LastLocation, hasBeenModifiedByCurrentDevice: Boolean) {
        try {
            val values = toContentValues(contentId, lastLocation, hasBeenModifiedByCurrentDevice)
            val database = writableDatabase
            val cursorCount = database.update(TABLE_LAST_LOCATIONS, values, "$COLUMN_CONTENT_ID = '$contentId'", null)
            if (cursorCount == 0) {
                database.insert(TABLE_LAST_LOCATIONS, null, values)
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Returns the first stored location for the content. A default LastLocation() is returned when
     * there is none or the read fails.
     */
    fun getLastLocation(contentId: Long): LastLocation {
        var cursor: Cursor? = null
        var lastLocation = LastLocation()
        try {
            val database = readableDatabase
            cursor = database!!.query(TABLE_LAST_LOCATIONS, null, "$COLUMN_CONTENT_ID = '$contentId'", null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                lastLocation = toLastLocation(cursor)
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }

        return lastLocation
    }

    /**
     * Keeps one progress row per content by the same update-then-insert as
     * internalWriteForContent. getProcessingProgress reads the value back.
     */
    override fun updateProcessingProgress(contentId: Long, percent: Int) {
        try {
            val secondaryContentValues = ContentValues()
            val database = writableDatabase
            secondaryContentValues.put("progress", percent)
            // try to update an existing row
            val rowsAffected = database.update("ProcessingProgress", secondaryContentValues, "contentId = ?", arrayOf(contentId.toString()))
            if (rowsAffected <= 0) {
                secondaryContentValues.put("contentId", contentId)
                database.insert("ProcessingProgress", null, secondaryContentValues)
            }
        } catch (t: Throwable) {
        }

    }

    /**
     * Opens the database once, so that creating or upgrading it happens now and not on the first
     * query that needs it.
     */
    fun warmUp() {
        try {
            readableDatabase
        } catch (t: Throwable) {
        }
    }

    /**
     * A missing row, a failed read, or a value that does not parse as Int all give 0.
     */
    override fun getProcessingProgress(contentId: Long): Int =
        internalReadForContent("ProcessingProgress", "progress", contentId)?.toIntOrNull() ?: 0

    /**
     * Each call builds a fresh ContentValues, because internalWriteForContent adds the contentId
     * entry to it on the insert path.
     */
    override fun updateMusicDownloadProgress(contentId: Long, percent: Int) =
        internalWriteForContent("DownloadProgress", ContentValues().apply { put("progress", percent) }, contentId)

    /**
     * Stores the enum name, which getDownloadStatus parses with DownloadStatus.fromString.
     */
    override fun updateDownloadStatus(contentId: Long, status: DownloadStatus) =
        internalWriteForContent("DownloadStatus", ContentValues().apply { put("status", status.name) }, contentId)

    /**
     * An empty string is returned both for a content with no stored location and for a failed
     * read.
     */
    override fun getDownloadLocation(contentId: Long): String =
        internalReadForContent("DownloadLocation", "downloadLocation", contentId) ?: ""

    override fun setDownloadLocation(contentId: Long, location: String) =
        internalWriteForContent("DownloadLocation", ContentValues().apply { put("downloadLocation", location) }, contentId)

    /**
     * DownloadData keeps one row per DownloadManager id of a title.
     */
    override fun getDownloadIds(contentId: Long): LongArray {
        val ids = ArrayList<Long>()
        try {
            readableDatabase.query("DownloadData", arrayOf("downloadId"), "contentId = ?", arrayOf(contentId.toString()), null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows whose downloadId is null or not a number are skipped instead of failing
                    // the whole read.
                    cursor.getString(0)?.toLongOrNull()?.let { ids.add(it) }
                }
            }
        } catch (t: Throwable) {
        }
        return ids.toLongArray()
    }

    /**
     * Inserts without looking for an existing row, so one content can collect several ids.
     * Inserting the same pair twice stores it twice.
     */
    override fun addDownloadId(contentId: Long, downloadId: Long) {
        try {
            writableDatabase.insert("DownloadData", null, ContentValues().apply {
                put("contentId", contentId)
                put("downloadId", downloadId)
            })
        } catch (t: Throwable) {
        }
    }

    /**
     * Removes every id of the content at once, clearing all rows that addDownloadId added.
     */
    override fun removeDownloadIdsFor(contentId: Long) {
        try {
            writableDatabase.delete("DownloadData", "contentId = ?", arrayOf(contentId.toString()))
        } catch (t: Throwable) {
        }
    }

    /**
     * Returns the content of the first row with this download id. Returns -1 when there is no row,
     * the stored id does not parse, or the read fails.
     */
    override fun getContentIdFromDownloadId(downloadId: Long): Long {
        var contentId = -1L
        try {
            readableDatabase.query("DownloadData", arrayOf("contentId"), "downloadId = ?", arrayOf(downloadId.toString()), null, null, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    contentId = cursor.getString(0)?.toLongOrNull() ?: -1L
                }
            }
        } catch (t: Throwable) {
        }
        return contentId
    }

    /**
     * The first stored value of column for the content, or null when there is none or the read
     * fails.
     */
    private fun internalReadForContent(table: String, column: String, contentId: Long): String? {
        return try {
            readableDatabase.query(table, arrayOf(column), "contentId = ?", arrayOf(contentId.toString()), null, null, null).use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * The same update-then-insert as updateRenewStatus, keeping one row per content.
     */
    private fun internalWriteForContent(table: String, contentValues: ContentValues, contentId: Long) {
        // On the insert path the passed ContentValues gains a contentId entry. Callers therefore
        // hand in a new instance each time, as the one-line writers above do.
        try {
            val database = writableDatabase
            if (database.update(table, contentValues, "contentId = ?", arrayOf(contentId.toString())) <= 0) {
                contentValues.put("contentId", contentId)
                database.insert(table, null, contentValues)
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Returns every non-deleted bookmark for the content in the order the table yields them. The
     * content id and the flag value are quoted to compare against the TEXT columns.
     */
    fun getBookmarks(contentId: Long): ArrayList<Bookmark> {
        val bookmarks = ArrayList<Bookmark>()
        var cursor: Cursor? = null
        try {
            val database = readableDatabase
            cursor = database!!.query(TABLE_BOOKMARKS, null, "$COLUMN_CONTENT_ID = '$contentId' AND $COLUMN_DELETED = '0'", null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bookmarks.add(toBookmark(cursor))
                } while (cursor.moveToNext())
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }

        return bookmarks
    }

    /**
     * A content id of 0 is ignored and nothing is stored. Any other id inserts the bookmark as a
     * new row, even when a row with the same id already exists.
     */
    fun addBookmark(contentId: Long, bookmark: Bookmark, hasBeenModifiedByCurrentDevice: Boolean) {
        if (contentId != 0L) {
            internalModifyBookmark(contentId, bookmark, hasBeenModifiedByCurrentDevice, false)
        }
    }

    fun getHighlights(contentId: Long): ArrayList<Highlight> {
        val highlights = ArrayList<Highlight>()
        var cursor: Cursor? = null
        try {
            val database = readableDatabase
            cursor = database!!.query(TABLE_HIGHLIGHTS, null, "$COLUMN_CONTENT_ID = '$contentId' AND $COLUMN_DELETED = '0'", null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    highlights.add(toHighlight(cursor))
                } while (cursor.moveToNext())
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }

        return highlights
    }

    /**
     * Inserts a new row with the deleted flag set to 0 on each call. updateHighlight is the method
     * that changes an existing row.
     */
    fun addHighlight(contentId: Long, highlight: Highlight, hasBeenModifiedByCurrentDevice: Boolean) {
        try {
            val contentValues = toContentValues(highlight, contentId, hasBeenModifiedByCurrentDevice, false)
            val database = writableDatabase
            database.insert(TABLE_HIGHLIGHTS, null, contentValues)
        } catch (t: Throwable) { }
    }

    /**
     * Rewrites the row matched by id, cfi and content id and clears its deleted flag. A highlight
     * whose id or cfi differs from the stored one matches no row, and the change is not stored.
     */
    fun updateHighlight(contentId: Long, highlight: Highlight, hasBeenModifiedByCurrentDevice: Boolean) {
        try {
            val contentValues = toContentValues(highlight, contentId, hasBeenModifiedByCurrentDevice, false)
            val database = writableDatabase
            database.update(TABLE_HIGHLIGHTS, contentValues, "$COLUMN_ID = ? AND $COLUMN_CFI = ? AND $COLUMN_CONTENT_ID = ?", arrayOf(highlight.id, highlight.cfi, contentId.toString()))
        } catch (t: Throwable) { }
    }

    /**
     * Opens the writable database and passes it to the companion deleteHighlight.
     * hasBeenModifiedByCurrentDevice chooses between marking the row and removing it.
     */
    fun deleteHighlight(contentId: Long, highlight: Highlight, hasBeenModifiedByCurrentDevice: Boolean) {
        try {
            val writableDb = writableDatabase
            DownloadSQLiteHelper.deleteHighlight(writableDb, contentId, highlight, hasBeenModifiedByCurrentDevice)
        } catch (t: Throwable) { }
    }

    /**
     * Returns the first user row. An empty User() is returned when the table is empty or cannot be
     * read.
     */
    fun getUser(): User {
        var cursor: Cursor? = null
        var user = User()
        try {
            cursor = readableDatabase.query(USER_DB_TABLE_NAME, null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                user = toHooplaUser(cursor)
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }
        return user
    }

    /**
     * Reads the first stored post-play info and then clears the table, so each stored value is
     * handed out once. If the read or the delete fails, an empty PostPlayInfo() is returned.
     */
    fun getAndRemovePostPlayInfo(): PostPlayInfo {
        var cursor: Cursor? = null
        try {
            val database = writableDatabase
            cursor = database.query("PostPlayInfo", null, null, null, null, null, null)
            val postPlayInfo = if (cursor.moveToFirst()) {
                // The ids sit in REAL columns and are read back with getLong.
                PostPlayInfo(
                    cursor.getLong(cursor.getColumnIndex("titleId")),
                    cursor.getLong(cursor.getColumnIndex("contentId")),
                    cursor.getLong(cursor.getColumnIndex("circId"))
                )
            } else {
                PostPlayInfo()
            }
            database.delete("PostPlayInfo", null, null)
            return postPlayInfo
        } catch (t: Throwable) {
            return PostPlayInfo()
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Clears the table before inserting, so the next getAndRemovePostPlayInfo returns this value.
     * The values are filled only after the delete has run.
     */
    fun storePostPlayInfo(postPlayInfo: PostPlayInfo) {
        val cv = ContentValues()
        try {
            val database = writableDatabase
            database.delete("PostPlayInfo", null, null)
            cv.put("titleId", postPlayInfo.titleId)
            cv.put("contentId", postPlayInfo.contentId)
            cv.put("circId", postPlayInfo.circId)
            database.insert("PostPlayInfo", null, cv)
        } catch (t: Throwable) {
        }
    }

    /**
     * Reads the speed from the first settings row. Returns 1 when there is no row or the read
     * fails.
     */
    override fun getAudiobookPlaybackSpeed(): Float {
        var cursor: Cursor? = null
        var playbackSpeed = 1f
        try {
            val database = readableDatabase
            cursor = database!!.query(USER_PREFERENCES_DB_TABLE_NAME, null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                playbackSpeed = cursor.getFloat(cursor.getColumnIndex(COLUMN_AUDIOBOOK_PLAYBACK_SPEED))
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }

        return playbackSpeed
    }

    /**
     * Updates every row with no selection. If the table has no row, nothing is stored.
     */
    override fun setAudiobookPlaybackSpeed(playbackSpeed: Float) {
        try {
            val cv = ContentValues()
            cv.put(COLUMN_AUDIOBOOK_PLAYBACK_SPEED, playbackSpeed)
            writableDatabase.update(USER_PREFERENCES_DB_TABLE_NAME, cv, null, null)
        } catch (t: Throwable) {
        }

    }

    /**
     * An unknown or null stored name falls back to RECENT through the inner catch instead of
     * leaving the method.
     */
    override fun getAudiobookBookmarkSortType(): AudiobookBookmarkSortType {
        var cursor: Cursor? = null
        var sortType = AudiobookBookmarkSortType.RECENT
        try {
            val database = readableDatabase
            cursor = database!!.query(USER_PREFERENCES_DB_TABLE_NAME, null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                sortType = try {
                    AudiobookBookmarkSortType.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_AUDIOBOOK_BOOKMARK_SORT_TYPE)))
                } catch (t: Throwable) {
                    AudiobookBookmarkSortType.RECENT
                }
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }

        return sortType
    }

    /**
     * Updates every row with no selection. If the table has no row, the PIN is not stored.
     */
    override fun setKidsModePin(pin: String) {
        try {
            val contentValues = ContentValues()
            contentValues.put(COLUMN_KIDS_MODE_PIN, pin)
            writableDatabase.update(USER_PREFERENCES_DB_TABLE_NAME, contentValues, null, null)
        } catch (t: Throwable) {
        }

    }

    /**
     * getColumnIndexOrThrow makes a table without the column throw into the catch, so the method
     * returns its initial value.
     */
    override fun getKidsModePin(): String {
        var cursor: Cursor? = null
        var pin = ""
        try {
            val database = readableDatabase
            cursor = database!!.query(USER_PREFERENCES_DB_TABLE_NAME, null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                pin = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_KIDS_MODE_PIN))
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }

        return pin
    }

    /**
     * A null or unknown stored name makes valueOf throw, and the catch turns that into ALL_TITLES.
     */
    override fun getDefaultAvailabilityFilter(): AvailabilityType {
        var cursor: Cursor? = null
        var filter = AvailabilityType.ALL_TITLES
        try {
            val database = readableDatabase
            cursor = database!!.query(USER_PREFERENCES_DB_TABLE_NAME, null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                filter = AvailabilityType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEFAULT_AVAILABILITY)))
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }
        return filter
    }

    /**
     * Shared writer for the INTEGER flag columns, storing 1 or 0 on every row. columnName goes
     * straight into the values, so it has to be a real column of user_preferences; otherwise the
     * update fails and the failure is ignored.
     */
    override fun internalSetBooleanValueForColumn(columnName: String, value: Boolean) {
        try {
            val cv = ContentValues()
            cv.put(columnName, if (value) 1 else 0)
            writableDatabase.update(USER_PREFERENCES_DB_TABLE_NAME, cv, null, null)
        } catch (t: Throwable) {
        }

    }

    /**
     * Reads the flag from the first row and returns true only for a stored 1. A missing row, a
     * missing column, or a failed read gives false.
     */
    override fun internalGetBooleanValueForColumn(columnName: String): Boolean {
        var cursor: Cursor? = null
        var bool = false
        try {
            val database = readableDatabase
            cursor = database!!.query(USER_PREFERENCES_DB_TABLE_NAME, null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                bool = cursor.getInt(cursor.getColumnIndex(columnName)) == 1
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) {
            }

        }

        return bool
    }

    /**
     * Writes one bookmark change. With delete false it inserts a new row. With delete true it
     * matches id, content id and cfi: a change made on this device marks the row deleted with the
     * modified flag set, and any other change removes the row outright.
     */
    fun internalModifyBookmark(contentId: Long, bookmark: Bookmark, hasBeenModifiedByCurrentDevice: Boolean, delete: Boolean) {
        try {
            val db = writableDatabase
            if (delete) {
                if (hasBeenModifiedByCurrentDevice) {
                    val contentValues = toContentValues(contentId, bookmark, hasBeenModifiedByCurrentDevice, true)
                    db.update(TABLE_BOOKMARKS, contentValues, "$COLUMN_ID = ? AND $COLUMN_CONTENT_ID = ? AND $COLUMN_CFI = ?", arrayOf(bookmark.id, contentId.toString(), bookmark.cfi))
                } else {
                    db.delete(TABLE_BOOKMARKS, "$COLUMN_ID = ? AND $COLUMN_CONTENT_ID = ? AND $COLUMN_CFI = ?", arrayOf(bookmark.id, contentId.toString(), bookmark.cfi))
                }
            } else {
                db.insert(TABLE_BOOKMARKS, null, toContentValues(contentId, bookmark, hasBeenModifiedByCurrentDevice, false))
            }
        } catch (t: Throwable) {
        }

    }

    private fun onUpgradeDownloadManagerImplInnerDB(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    private fun onUpgradeDownloadSqlOpenHelper(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    private fun onUpgradePostPlayInfoTableHelper(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    private fun onUpgradeSQLiteEbookDataStore(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    private fun onUpgradeHttpCacheImplInnerDB(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
