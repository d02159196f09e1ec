/*
 * Stores and migrates local SQLite data through one SQLiteOpenHelper whose databaseId picks the
 * schema onCreate builds and the path onUpgrade follows. Instance methods read and write post-play
 * info, the download location, a single-row preference table, the single stored user, cached ebook
 * and pagination JSON, reading positions, bookmarks and highlights; each catches every Throwable,
 * so reads fall back to a default and writes silently do nothing. Rows changed offline carry
 * COLUMN_MODIFIED_OFFLINE "1", and removals also COLUMN_DELETED "1", until getAllOffline gathers
 * them per content id and clears or purges them. The companion holds the version steps that
 * onCreate and onUpgrade call with the raw database, plus the mappers between models,
 * ContentValues and cursor rows.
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
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Chapter
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightStyle
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.Page
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import com.soldavo.android.ui.ebook.presenter.reflowable.Spine

import java.util.ArrayList

import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.v4.User
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils

import org.json.JSONObject

/**
 * One helper class serves six separate databases. databaseId picks which tables onCreate builds and
 * which steps onUpgrade runs, so every method here only works on an instance whose role created
 * the table it touches.
 */
class PostPlayInfoTableHelper : SQLiteOpenHelper, UserPreferencesDataStore, UserDataStore {

    /**
     * SQLiteOpenHelper does not open the file in its constructor, so databaseId is set before the
     * first readableDatabase or writableDatabase access can trigger onCreate or onUpgrade, both of
     * which branch on it.
     */
    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int, databaseId: Int) : super(context, name, factory, version) {
        this.databaseId = databaseId
    }

    // selects which of the databases this helper creates and upgrades
    private val databaseId: Int

    /**
     * SQLiteOpenHelper calls this once, when the database file is first created; it then stamps
     * the file with the constructor's version, so the next onUpgrade starts from that version.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        when (this.databaseId) {
            0 -> {
                if (db != null) {
                    try {
                        // Ids are declared REAL but read back with getLong in
                        // getAndRemovePostPlayInfo, which converts the stored number to a long.
                        db.execSQL("CREATE TABLE PostPlayInfo(titleId REAL, contentId REAL, circId REAL);")
                        db.execSQL("CREATE TABLE DisplayedSuggestion(contentId REAL, circId REAL);")
                    } catch (t: Throwable) {
                    }
                }
            }
            1 -> {
                // getCurrentDownloadLocation reads only the first row of this one-column table.
                db?.execSQL("CREATE TABLE download_location(location TEXT);")
            }
            2 -> {
                if (db != null) {
                    try {
                        // Every column here and in the tables below is text, so a content id such
                        // as 42 is stored and matched as the string "42", whether it arrives as a
                        // string argument or as a Long in ContentValues.
                        db.execSQL("CREATE TABLE TABLE_EBOOKS(COLUMN_CONTENT_ID text, COLUMN_JSON text);")
                        // storeLastLocation keeps one row per COLUMN_CONTENT_ID by trying an
                        // update first and inserting only when no row matched.
                        db.execSQL("CREATE TABLE TABLE_LAST_LOCATIONS(COLUMN_CONTENT_ID text, COLUMN_TIMESTAMP text, COLUMN_FIXED_LAYOUT_PAGE_NUMBER text, COLUMN_CFI text, COLUMN_SPINE_INDEX text, COLUMN_PAGE_IN_CHAPTER_PORTRAIT text, COLUMN_PAGE_IN_CHAPTER_LANDSCAPE text, COLUMN_PERCENT_COMPLETE text, COLUMN_MODIFIED_OFFLINE text, COLUMN_DELETED text);")
                        // COLUMN_MODIFIED_OFFLINE and COLUMN_DELETED hold "0" or "1"; readers skip
                        // rows with COLUMN_DELETED "1", and the offline sync queries select on
                        // both flags.
                        db.execSQL("CREATE TABLE TABLE_BOOKMARKS(COLUMN_ID text, COLUMN_CONTENT_ID text, COLUMN_TIMESTAMP text, COLUMN_CFI text, COLUMN_SPINE_INDEX text, COLUMN_PAGE_IN_CHAPTER_LABEL text, COLUMN_SNIPPET text, COLUMN_NOTE text, COLUMN_MODIFIED_OFFLINE text, COLUMN_DELETED text);")
                        // Same layout as bookmarks plus COLUMN_DECORATION, which holds a
                        // HighlightStyle name.
                        db.execSQL("CREATE TABLE TABLE_HIGHLIGHTS(COLUMN_ID text, COLUMN_CONTENT_ID text, COLUMN_TIMESTAMP text, COLUMN_CFI text, COLUMN_SPINE_INDEX text, COLUMN_PAGE_IN_CHAPTER_LABEL text, COLUMN_SNIPPET text, COLUMN_NOTE text, COLUMN_DECORATION text, COLUMN_MODIFIED_OFFLINE text, COLUMN_DELETED text);")
                        db.execSQL("CREATE TABLE TABLE_PAGINATION(COLUMN_CONTENT_ID text, COLUMN_JSON text);")
                    } catch (t: Throwable) {
                    }
                    // migrate previous bookmarks to new table and drop old ones
                    try {
                        // openOrCreateDatabase makes an empty file when the legacy database is
                        // absent; the Bookmark query below then throws, the copy is skipped, and
                        // the file is still deleted at the end.
                        val eReaderDb = Framework.applicationContext.openOrCreateDatabase("hoopla.EReader", Context.MODE_PRIVATE, null)
                        var c: Cursor? = null
                        try {
                            c = eReaderDb.query("Bookmark", null, null, null, null, null, null)
                            if (c != null && c.moveToFirst()) {
                                // One ContentValues is reused for every row and cleared at the end
                                // of each pass, so columns set for a last-location row never leak
                                // into the next bookmark row.
                                val values = ContentValues()
                                do {
                                    val id = c.getString(c.getColumnIndex("id"))
                                    // A null label becomes "", which keeps the lowercase test and
                                    // the snippet value from failing on null.
                                    val label = c.getString(c.getColumnIndex("label")) ?: ""
                                    val cfi = c.getString(c.getColumnIndex("startcfi"))
                                    values.put("COLUMN_CONTENT_ID", c.getString(c.getColumnIndex("contentid")))
                                    values.put("COLUMN_TIMESTAMP", c.getString(c.getColumnIndex("timestamp")))
                                    values.put("COLUMN_CFI", cfi)
                                    // The spine index is derived from the start cfi by CfiUtils
                                    // rather than copied from the legacy row.
                                    values.put("COLUMN_SPINE_INDEX", CfiUtils.getSpineIndexForCfi(cfi))
                                    // The label test ignores case, so any label containing the
                                    // marker in any casing is routed to TABLE_LAST_LOCATIONS
                                    // instead of becoming a bookmark.
                                    if (label.lowercase().contains("ebook_reader.lastlocation.")) {
                                        // then this is last page that needs to go into the LastLocation table
                                        values.put("COLUMN_FIXED_LAYOUT_PAGE_NUMBER", c.getString(c.getColumnIndex("fixedlayoutposition")))
                                        values.put("COLUMN_PERCENT_COMPLETE", c.getString(c.getColumnIndex("percentcomplete")))
                                        // Both page-in-chapter columns get "-1" because the legacy
                                        // row has no per-orientation page to copy.
                                        values.put("COLUMN_PAGE_IN_CHAPTER_PORTRAIT", "-1")
                                        values.put("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE", "-1")
                                        db.insert("TABLE_LAST_LOCATIONS", null, values)
                                    } else {
                                        values.put("COLUMN_ID", id)
                                        // Migrated bookmarks start with page label 0; the legacy
                                        // label is kept as the snippet instead.
                                        values.put("COLUMN_PAGE_IN_CHAPTER_LABEL", 0)
                                        values.put("COLUMN_SNIPPET", label)
                                        values.put("COLUMN_NOTE", "")
                                        // A blank legacy id marks the bookmark as created offline:
                                        // id "" gives "1", and with COLUMN_DELETED "0" it is
                                        // returned later by getAllOfflineCreatedBookmarks.
                                        values.put("COLUMN_MODIFIED_OFFLINE", if (id.isBlank()) "1" else "0")
                                        values.put("COLUMN_DELETED", "0")
                                        db.insert("TABLE_BOOKMARKS", null, values)
                                    }
                                    values.clear()
                                } while (c.moveToNext())
                            }
                        } catch (t: Throwable) {
                        }
                        // Closed outside the copy's try, so the cursor is released whether the
                        // copy finished, failed midway or never started.
                        try {
                            c?.close()
                        } catch (ignore: Throwable) {
                        }
                        try {
                            // Each legacy table is emptied before the file is removed; any
                            // failure, such as a table that never existed, ends this block without
                            // stopping the close and delete below.
                            eReaderDb.delete("Bookmark", null, null)
                            eReaderDb.delete("OfflineModifiedBookmark", null, null)
                            eReaderDb.delete("Pagination", null, null)
                            eReaderDb.delete("TABLE_EBOOKS", null, null)
                        } catch (ignore: Throwable) {
                        }
                        try {
                            eReaderDb.close()
                        } catch (ignore: Throwable) {
                        }
                        // Runs after the handle is closed, so the legacy file is removed whether
                        // or not any bookmark was copied.
                        Framework.applicationContext.deleteDatabase("hoopla.EReader")
                    } catch (t: Throwable) {
                    }
                }
            }
            3 -> {
                // Same Playbacks and FailedPlayback schema that onUpgrade recreates for older
                // versions, so fresh and upgraded files match.
                db!!.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)")
                db.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)")
            }
            4 -> {
                if (db != null) {
                    // A fresh file is built as version 1 and then passed through every step in
                    // order. The order matters: upgradeToDbVersion2 inserts the table's only row,
                    // and every later step uses an update without a where clause, which would
                    // change nothing if that row were missing. Step 8 only re-runs step 6 when its
                    // column is absent, so here it adds nothing.
                    db.execSQL("CREATE TABLE user_preferences (push_notifications INTEGER, email_notifications INTEGER, wifi_downloads INTEGER, kids_mode INTEGER, hide_history INTEGER);")
                    upgradeToDbVersion2(db)
                    upgradeToDbVersion3(db)
                    upgradeToDbVersion4(db)
                    upgradeToDbVersion5(db)
                    upgradeToDbVersion6(db)
                    upgradeToDbVersion7(db)
                    upgradeToDbVersion8(db)
                }
            }
            5 -> {
                try {
                    // importData is handed this db directly; calling writableDatabase from inside
                    // onCreate would make SQLiteOpenHelper throw for a recursive open.
                    db!!.execSQL("CREATE TABLE user(COLUMN_USER_ID TEXT, COLUMN_EMAIL TEXT, COLUMN_AUTH_TOKEN TEXT, COLUMN_PATRON_ID TEXT, COLUMN_LIBRARY_ID TEXT, COLUMN_LIBRARY_NAME TEXT, COLUMN_LIBRARY_CARD TEXT, COLUMN_LIBRARY_COUNTRY_ID TEXT, COLUMN_IS_PROVISIONAL INTEGER, COLUMN_IS_ACCOUNT_LOCKED INTEGER);")
                    importData(db)
                } catch (e: Throwable) {
                }
            }
            else -> {
                // Any databaseId above 5 gets the HTTP cache table.
                db?.execSQL("CREATE TABLE http_cache(cache_key TEXT, expires TEXT, response TEXT);")
            }
        }
    }

    private fun onUpgradeDownloadManagerImplInnerDB(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun onUpgradeHttpCacheImplInnerDB(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun onUpgradePostPlayInfoTableHelper(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun onUpgradeSQLiteEbookDataStore(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Called when the file's stored version is lower than the version given to the constructor.
     * For databaseId 4, each step runs only if oldVersion predates it; oldVersion 5, for example,
     * runs steps 6, 7 and 8 in that order.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        when (this.databaseId) {
            4 -> {
                if (db != null) {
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
                    // Runs on every upgrade because it inspects the schema itself and does nothing
                    // when the column already exists.
                    upgradeToDbVersion8(db)
                }
            }
            3 -> {
                // Versions before 5 keep no playback rows: the tables are dropped and rebuilt
                // empty with the current schema.
                if (oldVersion < 5) {
                    try {
                        // Each drop sits in its own try, so a table that does not exist does not
                        // stop the remaining drops.
                        db!!.execSQL("DROP TABLE FailedDownloads")
                    } catch (t: Throwable) {
                    }
                    try {
                        db!!.execSQL("DROP TABLE FailedPlayback")
                    } catch (t: Throwable) {
                    }
                    try {
                        db!!.execSQL("DROP TABLE Playbacks")
                    } catch (t: Throwable) {
                    }
                    db!!.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)")
                    db.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)")
                } else if (oldVersion == 5) {
                    try {
                        db!!.execSQL("ALTER TABLE Playbacks RENAME TO temp_Playbacks;")
                    } catch (t: Throwable) {
                    }
                    try {
                        db!!.execSQL("ALTER TABLE FailedPlayback RENAME TO temp_FailedPlayback;")
                    } catch (t: Throwable) {
                    }
                    db!!.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)")
                    db.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)")
                    try {
                        // _id is left out, so SQLite assigns new row ids; con_id is not in the
                        // column list either, so copied rows get no value for it.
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
                    onUpgradeToVersion7(db)
                } else if (oldVersion == 6) {
                    // A version 6 file already has the current tables, so only the con_id step is
                    // applied; it is wrapped in its own try.
                    onUpgradeToVersion7(db!!)
                }
            }
            5 -> {
                if (oldVersion < 2) {
                    try {
                        // '${-1L}' becomes '-1', so existing users read back a library country id
                        // of -1 through getLong.
                        db!!.execSQL("ALTER TABLE user ADD COLUMN COLUMN_LIBRARY_COUNTRY_ID TEXT DEFAULT '${-1L}';")
                    } catch (t: Throwable) {
                    }
                }
                if (oldVersion < 3) {
                    try {
                        // Existing users get 0 and are therefore read back as not locked.
                        db!!.execSQL("ALTER TABLE user ADD COLUMN COLUMN_IS_ACCOUNT_LOCKED INTEGER DEFAULT ${0};")
                    } catch (t: Throwable) {
                    }
                }
            }
            2, 1, 0 -> {
                // No upgrades necessary.
            }
            else -> {
            }
        }
    }

    /**
     * Returns "" when the table is empty or the query fails, and null when the stored location
     * itself is null. Using writableDatabase means the first call may run onCreate or onUpgrade.
     */
    fun getCurrentDownloadLocation(): String? {
        var downloadLocation: String? = ""
        var cursor: Cursor? = null
        try {
            cursor = writableDatabase.query("download_location", null, null, null, null, null, null)
            if (cursor.moveToFirst()) {
                downloadLocation = cursor.getString(cursor.getColumnIndex("location"))
            }
        } catch (t: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return downloadLocation
    }

    /**
     * Reads the first row and then deletes every row, so each stored value is handed out at most
     * once. With two rows only the first is returned, yet both are removed; on any failure an
     * empty PostPlayInfo is returned.
     */
    fun getAndRemovePostPlayInfo(): PostPlayInfo {
        var res: PostPlayInfo
        var cursor: Cursor? = null
        try {
            val db = writableDatabase
            cursor = db.query("PostPlayInfo", null, null, null, null, null, null)
            res = if (cursor.moveToFirst()) {
                PostPlayInfo(cursor.getLong(cursor.getColumnIndex("titleId")),
                        cursor.getLong(cursor.getColumnIndex("contentId")),
                        cursor.getLong(cursor.getColumnIndex("circId")))
            } else {
                PostPlayInfo()
            }
            // The delete runs even when nothing was found, leaving the table empty after every
            // successful call.
            db.delete("PostPlayInfo", null, null)
        } catch (t: Throwable) {
            res = PostPlayInfo()
        } finally {
            try {
                cursor?.close()
            } catch (ignore: Throwable) {
            }
        }
        return res
    }

    /**
     * Deleting before inserting keeps at most one row, which is the row getAndRemovePostPlayInfo
     * reads.
     */
    fun storePostPlayInfo(info: PostPlayInfo) {
        val values = ContentValues()
        try {
            val db = writableDatabase
            db.delete("PostPlayInfo", null, null)
            values.put("titleId", info.titleId)
            values.put("contentId", info.contentId)
            values.put("circId", info.circId)
            db.insert("PostPlayInfo", null, values)
        } catch (t: Throwable) {
        }
    }

    /**
     * Falls back to 1.0 when the preference row is missing or the read throws.
     */
    override fun getAudiobookPlaybackSpeed(): Float {
        var result = 1.0f
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("user_preferences", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getFloat(cursor.getColumnIndex("audiobook_playback_speed"))
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * An update without a where clause changes every row; if the single row was never inserted,
     * nothing is stored.
     */
    override fun setAudiobookPlaybackSpeed(value: Float) {
        try {
            val values = ContentValues()
            values.put("audiobook_playback_speed", value)
            writableDatabase.update("user_preferences", values, null, null)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * getColumnIndexOrThrow throws when COLUMN_KIDS_MODE_PIN does not exist yet, which is caught
     * and leaves the pin as "".
     */
    override fun getKidsModePin(): String {
        var pin = ""
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("user_preferences", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                pin = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_KIDS_MODE_PIN"))
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return pin
    }

    override fun setKidsModePin(pin: String) {
        try {
            val values = ContentValues()
            values.put("COLUMN_KIDS_MODE_PIN", pin)
            writableDatabase.update("user_preferences", values, null, null)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * The caller names the column; a stored 1 means true, and any other number, a missing row or
     * an unknown column means false.
     */
    override fun internalGetBooleanValueForColumn(column: String): Boolean {
        var result = false
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("user_preferences", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(column)) == 1
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * Writes 1 or 0, the two values the matching getter compares against.
     */
    override fun internalSetBooleanValueForColumn(column: String, value: Boolean) {
        try {
            val values = ContentValues()
            values.put(column, if (value) 1 else 0)
            writableDatabase.update("user_preferences", values, null, null)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * A null or unrecognised stored name makes valueOf throw; the inner catch turns that into
     * RECENT rather than failing the whole read.
     */
    override fun getAudiobookBookmarkSortType(): AudiobookBookmarkSortType {
        var result = AudiobookBookmarkSortType.RECENT
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("user_preferences", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val value = cursor.getString(cursor.getColumnIndex("ab_bookmark_sort_type"))
                result = try {
                    AudiobookBookmarkSortType.valueOf(value)
                } catch (t: Throwable) {
                    AudiobookBookmarkSortType.RECENT
                }
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * An unknown stored name throws from valueOf into the outer catch, which leaves the ALL_TITLES
     * default in place.
     */
    override fun getDefaultAvailabilityFilter(): AvailabilityType {
        var result = AvailabilityType.ALL_TITLES
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("user_preferences", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val value = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_DEFAULT_AVAILABILITY"))
                result = AvailabilityType.valueOf(value)
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * Deletes the stored user. False when the database cannot be written.
     */
    override fun purgeData(): Boolean {
        return try {
            writableDatabase.delete("user", null, null)
            true
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Setting replaces the single stored user through internalStoreUser; getting maps the first
     * row or returns a blank User when there is none or the read fails.
     */
    override var user: User
        set(value) {
            try {
                internalStoreUser(writableDatabase, value)
            } catch (t: Throwable) {
            }
        }
        get() {
        var result: User
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query("user", null, null, null, null, null, null)
            result = if (cursor != null && cursor.moveToFirst()) {
                cursor.toHooplaUser()
            } else {
                User()
            }
        } catch (ignore: Throwable) {
            result = User()
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * Null when no row exists for the id or when the stored JSON cannot be turned back into an
     * EBook.
     */
    fun retrieveEbook(contentId: Long): EBook? {
        var result: EBook? = null
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query(
                    "TABLE_EBOOKS",
                    null,
                    "COLUMN_CONTENT_ID = ?",
                    arrayOf(contentId.toString()),
                    null,
                    null,
                    null
            )
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.toEbook()
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * Upsert: the update runs first, and only when it matched no row is the content id added and a
     * row inserted. The first save for id 42 updates 0 rows and inserts; later saves update that
     * row.
     */
    fun createOrUpdateEbook(contentId: Long, ebook: EBook) {
        try {
            val db = writableDatabase
            val whereArgs = arrayOf(contentId.toString())
            val values = ContentValues()
            values.put("COLUMN_JSON", ebook.toJson())
            val rowsUpdated = db.update("TABLE_EBOOKS", values, "COLUMN_CONTENT_ID = ?", whereArgs)
            if (rowsUpdated == 0) {
                values.put("COLUMN_CONTENT_ID", contentId.toString())
                db.insert("TABLE_EBOOKS", null, values)
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Returns a LastLocation built with its no-argument constructor when the book has no stored
     * position.
     */
    fun getLastLocation(contentId: Long): LastLocation {
        var result = LastLocation()
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query(
                    "TABLE_LAST_LOCATIONS",
                    null,
                    "COLUMN_CONTENT_ID = '${contentId}'",
                    null,
                    null,
                    null,
                    null,
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.toLastLocation()
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * toContentValues already holds the content id, so the same values serve both the update and
     * the fallback insert. COLUMN_DELETED is never set here, which is why the last-location sync
     * query filters only on the offline flag.
     */
    fun storeLastLocation(contentId: Long, location: LastLocation, wasModifiedOffline: Boolean) {
        try {
            val values = toContentValues(contentId, location, wasModifiedOffline)
            val db = writableDatabase
            if (db.update("TABLE_LAST_LOCATIONS", values, "COLUMN_CONTENT_ID = '$contentId'", null) == 0) {
                db.insert("TABLE_LAST_LOCATIONS", null, values)
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Only rows not marked deleted are returned; no order is requested, so the list order is
     * whatever SQLite returns.
     */
    fun getBookmarks(contentId: Long): ArrayList<Bookmark> {
        val result = ArrayList<Bookmark>()
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query(
                    "TABLE_BOOKMARKS",
                    null,
                    "COLUMN_CONTENT_ID = '$contentId' AND COLUMN_DELETED = '0'",
                    null,
                    null,
                    null,
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursor.toBookmark())
                } while (cursor.moveToNext())
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * A content id of 0 is ignored and nothing is written.
     */
    fun addBookmark(contentId: Long, bookmark: Bookmark, wasModifiedOffline: Boolean) {
        if (contentId != 0L) {
            internalModifyBookmark(contentId, bookmark, wasModifiedOffline, false)
        }
    }

    /**
     * With updateExisting the bookmark is always removed, matched on id, content id and cfi:
     * offline it is kept as a soft-deleted row flagged modified so the sync can report the
     * removal, online the row is deleted outright. Without updateExisting a new, undeleted row is
     * inserted.
     */
    fun internalModifyBookmark(contentId: Long, bookmark: Bookmark, wasModifiedOffline: Boolean, updateExisting: Boolean) {
        try {
            val db = writableDatabase
            if (updateExisting) {
                if (wasModifiedOffline) {
                    val values = toContentValues(contentId, bookmark, wasModifiedOffline, true)
                    db.update("TABLE_BOOKMARKS", values, "COLUMN_ID = ? AND COLUMN_CONTENT_ID = ? AND COLUMN_CFI = ?", arrayOf(bookmark.id, contentId.toString(), bookmark.cfi))
                } else {
                    db.delete("TABLE_BOOKMARKS", "COLUMN_ID = ? AND COLUMN_CONTENT_ID = ? AND COLUMN_CFI = ?", arrayOf(bookmark.id, contentId.toString(), bookmark.cfi))
                }
            } else {
                db.insert("TABLE_BOOKMARKS", null, toContentValues(contentId, bookmark, wasModifiedOffline, false))
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Same filtering as getBookmarks: only highlights not marked deleted, in no requested order.
     */
    fun getHighlights(contentId: Long): ArrayList<Highlight> {
        val result = ArrayList<Highlight>()
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query(
                    "TABLE_HIGHLIGHTS",
                    null,
                    "COLUMN_CONTENT_ID = '$contentId' AND COLUMN_DELETED = '0'",
                    null,
                    null,
                    null,
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursor.toHighlight())
                } while (cursor.moveToNext())
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * Always inserts a new row marked not deleted; an existing row for the same highlight is not
     * replaced.
     */
    fun addHighlight(contentId: Long, highlight: Highlight, wasModifiedOffline: Boolean) {
        try {
            val db = writableDatabase
            db.insert("TABLE_HIGHLIGHTS", null,
                    highlight.toContentValues(contentId, wasModifiedOffline, false))
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Matches on id, cfi and content id and inserts nothing when no row matches. Passing
     * wasModifiedOffline sets the flag to "1", so the row is returned by
     * getAllOfflineCreatedHighlights.
     */
    fun updateHighlight(contentId: Long, highlight: Highlight, wasModifiedOffline: Boolean) {
        try {
            val db = writableDatabase
            db.update("TABLE_HIGHLIGHTS",
                    highlight.toContentValues(contentId, wasModifiedOffline, false),
                    "COLUMN_ID = ? AND COLUMN_CFI = ? AND COLUMN_CONTENT_ID = ?",
                    arrayOf(highlight.id, highlight.cfi, contentId.toString()))
        } catch (ignore: Throwable) {
        }
    }

    /**
     * The companion version can throw; this wrapper swallows the error.
     */
    fun deleteHighlight(contentId: Long, highlight: Highlight, wasModifiedOffline: Boolean) {
        try {
            deleteHighlight(writableDatabase, contentId, highlight, wasModifiedOffline)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * The default is empty page lists with zero totals; it is kept when no row exists or the
     * stored JSON cannot be parsed.
     */
    fun getPaginationInfo(contentId: Long): PaginationInfo {
        var result = PaginationInfo(emptyList<Int>(), 0, emptyList<Int>(), 0)
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.query(
                    "TABLE_PAGINATION",
                    null,
                    "COLUMN_CONTENT_ID = ?",
                    arrayOf(contentId.toString()),
                    null,
                    null,
                    null
            )
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.toPaginationInfo() ?: result
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * Same update-then-insert upsert as createOrUpdateEbook, keyed on the content id string.
     */
    fun updatePaginationInfo(contentId: Long, paginationInfo: PaginationInfo) {
        try {
            val db = writableDatabase
            val whereArgs = arrayOf(contentId.toString())
            val values = ContentValues()
            values.put("COLUMN_JSON", paginationInfo.toJson())
            val rowsUpdated = db.update("TABLE_PAGINATION", values, "COLUMN_CONTENT_ID = ?", whereArgs)
            if (rowsUpdated == 0) {
                values.put("COLUMN_CONTENT_ID", contentId.toString())
                db.insert("TABLE_PAGINATION", null, values)
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Last locations stored while offline, one per content id, for the offline sync to send.
     * clearAfter marks them as no longer modified offline.
     */
    fun getAllOfflineLastLocations(clearAfter: Boolean): Map<Long, LastLocation> =
            getAllOffline("TABLE_LAST_LOCATIONS", null, clearAfter) { it.toLastLocation() }.mapValues { it.value.last() }

    /**
     * Rows created or changed offline that are not deleted; with clearAfter their offline flag is
     * reset to "0".
     */
    fun getAllOfflineCreatedBookmarks(clearAfter: Boolean): Map<Long, List<Bookmark>> =
            getAllOffline("TABLE_BOOKMARKS", "0", clearAfter) { it.toBookmark() }

    /**
     * Rows removed offline; with clearAfter these soft-deleted rows are removed permanently.
     */
    fun getAllOfflineDeletedBookmarks(clearAfter: Boolean): Map<Long, List<Bookmark>> =
            getAllOffline("TABLE_BOOKMARKS", "1", clearAfter) { it.toBookmark() }

    /**
     * Highlights added or changed while offline; those with an id already exist on the server.
     */
    fun getAllOfflineCreatedHighlights(clearAfter: Boolean): Map<Long, List<Highlight>> =
            getAllOffline("TABLE_HIGHLIGHTS", "0", clearAfter) { it.toHighlight() }

    /**
     * Highlights removed offline; with clearAfter the soft-deleted rows are removed permanently.
     */
    fun getAllOfflineDeletedHighlights(clearAfter: Boolean): Map<Long, List<Highlight>> =
            getAllOffline("TABLE_HIGHLIGHTS", "1", clearAfter) { it.toHighlight() }

    /**
     * Rows of table whose COLUMN_MODIFIED_OFFLINE is "1" (and, when deleted is given, whose
     * COLUMN_DELETED is deleted), grouped by content id. With clearAfter, soft-deleted rows are
     * removed and the others are marked "0", so the next sync does not send them again. Errors
     * return what was read so far.
     */
    private fun <T> getAllOffline(table: String, deleted: String?, clearAfter: Boolean, read: (Cursor) -> T): Map<Long, List<T>> {
        // LinkedHashMap keeps content ids in the order their first row was read.
        val result = LinkedHashMap<Long, MutableList<T>>()
        // Without a deleted filter only the offline flag is tested; with deleted "1" the arguments
        // become ["1", "1"].
        val selection = if (deleted == null) "COLUMN_MODIFIED_OFFLINE = ?" else "COLUMN_MODIFIED_OFFLINE = ? AND COLUMN_DELETED = ?"
        val selectionArgs = if (deleted == null) arrayOf("1") else arrayOf("1", deleted)
        var cursor: Cursor? = null
        try {
            val db = writableDatabase
            cursor = db.query(table, null, selection, selectionArgs, null, null, null)
            // moveToNext from the start position visits every row, and an empty result leaves the
            // map empty.
            while (cursor.moveToNext()) {
                // The content id is stored as text and parsed back to Long; a value that is not a
                // number throws, ending the loop early and skipping the clearing step below.
                val contentId = cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_CONTENT_ID")).toLong()
                result.getOrPut(contentId) { ArrayList() }.add(read(cursor))
            }
            // Clearing runs only after every row has been read, so a failed read never clears rows
            // that were not returned.
            if (clearAfter) {
                if (deleted == "1") {
                    // Uses the same selection as the read, so it removes the rows that matched it.
                    db.delete(table, selection, selectionArgs)
                } else {
                    val values = ContentValues()
                    values.put("COLUMN_MODIFIED_OFFLINE", "0")
                    // Every other case, including the null filter used for last locations, resets
                    // the flag instead of deleting.
                    db.update(table, values, selection, selectionArgs)
                }
            }
        } catch (ignore: Throwable) {
        }
        try {
            cursor?.close()
        } catch (ignore: Throwable) {
        }
        return result
    }

    /**
     * Shared instance slots plus static helpers that take the database as a parameter, so onCreate
     * and onUpgrade can use them before this helper's own database handle exists.
     */
    companion object {

        @JvmField
        var instance: PostPlayInfoTableHelper? = null

        @JvmField
        var userInstance: PostPlayInfoTableHelper? = null

        @JvmField
        var userPreferencesInstance: PostPlayInfoTableHelper? = null

        @JvmField
        var offlineInstance: PostPlayInfoTableHelper? = null

        @JvmField
        var ebookInstance: PostPlayInfoTableHelper? = null

        @JvmField
        var httpCacheInstance: PostPlayInfoTableHelper? = null

        // moves the user and active patron from the legacy databases into the user table
        @JvmStatic
        fun importData(db: SQLiteDatabase) {
            // These defaults ("" and, below, -1 and false) are what gets stored when a legacy
            // database is missing or has no matching row.
            var id = ""
            var email = ""
            var authToken = ""
            var userDB: SQLiteDatabase? = null
            var userTableCursor: Cursor? = null
            try {
                // openOrCreateDatabase creates an empty file when none exists; the query then
                // throws and the defaults stay.
                userDB = App.getInstance().openOrCreateDatabase("com.soldavo.user_db", Context.MODE_PRIVATE, null)
                userTableCursor = userDB.query("user", null, null, null, null, null, null)
                if (userTableCursor != null) {
                    if (userTableCursor.moveToFirst()) {
                        id = userTableCursor.getString(userTableCursor.getColumnIndex("id"))
                        email = userTableCursor.getString(userTableCursor.getColumnIndex("email"))
                        authToken = userTableCursor.getString(userTableCursor.getColumnIndex("auth_token"))
                    }
                }
            } catch (ignore: Throwable) {
            }
            try {
                userTableCursor?.close()
            } catch (ignore: Throwable) {
            }
            try {
                userDB?.close()
            } catch (ignore: Throwable) {
            }
            try {
                // The legacy file is deleted whether or not the read worked, so its data is
                // imported at most once.
                App.getInstance().deleteDatabase("com.soldavo.user_db")
            } catch (ignore: Throwable) {
            }
            var patronId = -1L
            var libraryId = -1L
            var libraryName = ""
            var libraryCard = ""
            var isProvisional = false
            var patronDB: SQLiteDatabase? = null
            var activePatronCursor: Cursor? = null
            try {
                patronDB = App.getInstance().openOrCreateDatabase("com.soldavo.patron_db", Context.MODE_PRIVATE, null)
                // Only a patron row with active equal to "1" is read, and only the first such row.
                activePatronCursor = patronDB.query("Patron", null, "active == ?", arrayOf("1"), null, null, null)
                if (activePatronCursor != null) {
                    if (activePatronCursor.moveToFirst()) {
                        patronId = activePatronCursor.getLong(activePatronCursor.getColumnIndex("id"))
                        libraryId = activePatronCursor.getLong(activePatronCursor.getColumnIndex("library_id"))
                        libraryName = activePatronCursor.getString(activePatronCursor.getColumnIndex("library_name"))
                        libraryCard = activePatronCursor.getString(activePatronCursor.getColumnIndex("library_card"))
                        isProvisional = activePatronCursor.getInt(activePatronCursor.getColumnIndex("provisional")) == 1
                    }
                }
            } catch (ignore: Throwable) {
            }
            try {
                activePatronCursor?.close()
            } catch (ignore: Throwable) {
            }
            try {
                patronDB?.close()
            } catch (ignore: Throwable) {
            }
            try {
                App.getInstance().deleteDatabase("com.soldavo.patron_db")
            } catch (ignore: Throwable) {
            }
            try {
                // libraryCountryId and isAccountLocked are not passed, so the new User keeps its
                // own defaults for them.
                val user = User(
                    userId = id,
                    email = email,
                    authToken = authToken,
                    patronId = patronId,
                    libraryId = libraryId,
                    libraryName = libraryName,
                    libraryCard = libraryCard,
                    isProvisionalPatron = isProvisional
                )
                // Writes into the db given by onCreate, not through writableDatabase, because the
                // helper is still inside its own open.
                internalStoreUser(db, user)
            } catch (e: Throwable) {
            }
        }

        /**
         * The only step that inserts into user_preferences: it adds the speed column, takes the
         * previous speed from shared preferences (1.0 when unset) and inserts the row that every
         * later step updates.
         */
        @JvmStatic
        fun upgradeToDbVersion2(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN audiobook_playback_speed REAL;")
                val prefs = App.getInstance().getSharedPreferences("hoopla.preferences.app_links", Context.MODE_PRIVATE)
                val playbackSpeed = prefs.getFloat("app_playback.PLAYBACK_SPEED_KEY", 1.0f)
                val values = ContentValues()
                values.put("audiobook_playback_speed", playbackSpeed)
                db.insert("user_preferences", null, values)
            } catch (ignore: Throwable) {
            }
        }

        /**
         * All seven flags are added and then set to 0 on every row. If one ALTER fails, for
         * example because the column exists, the remaining statements of this step are skipped.
         */
        @JvmStatic
        fun upgradeToDbVersion3(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN ppu_enabled INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN est_enabled INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN holds_enabled INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN requests_enabled INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN auto_borrows_enabled INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN hold_emails_enabled INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN hold_push_notifications_enabled INTEGER;")
                val values = ContentValues()
                values.put("ppu_enabled", 0)
                values.put("est_enabled", 0)
                values.put("holds_enabled", 0)
                values.put("requests_enabled", 0)
                values.put("auto_borrows_enabled", 0)
                values.put("hold_emails_enabled", 0)
                values.put("hold_push_notifications_enabled", 0)
                db.update("user_preferences", values, null, null)
            } catch (e: Throwable) {
            }
        }

        /**
         * The sort type is stored as the enum name, the form getAudiobookBookmarkSortType parses
         * back with valueOf.
         */
        @JvmStatic
        fun upgradeToDbVersion4(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN ab_player_chapter_mode INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN ab_player_playback_speed_is_preset INTEGER;")
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN ab_bookmark_sort_type TEXT;")
                val values = ContentValues()
                values.put("ab_player_chapter_mode", 1)
                values.put("ab_player_playback_speed_is_preset", 1)
                values.put("ab_bookmark_sort_type", AudiobookBookmarkSortType.RECENT.name)
                db.update("user_preferences", values, null, null)
            } catch (ignore: Throwable) {
            }
        }

        /**
         * Below Android Q the stored theme mode is 1, otherwise -1; the TEXT column keeps them as
         * "1" and "-1".
         */
        @JvmStatic
        fun upgradeToDbVersion5(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN COLUMN_APP_THEME_MODE TEXT;")
                val values = ContentValues()
                values.put("COLUMN_APP_THEME_MODE", if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) 1 else -1)
                db.update("user_preferences", values, null, null)
            } catch (ignore: Throwable) {
            }
        }

        /**
         * Stores the enum name that getDefaultAvailabilityFilter parses with valueOf.
         */
        @JvmStatic
        fun upgradeToDbVersion6(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN COLUMN_DEFAULT_AVAILABILITY TEXT;")
                val values = ContentValues()
                values.put("COLUMN_DEFAULT_AVAILABILITY", AvailabilityType.ALL_TITLES.name)
                db.update("user_preferences", values, null, null)
            } catch (ignore: Throwable) {
            }
        }

        /**
         * Starts every row with an empty PIN, which getKidsModePin returns as "".
         */
        @JvmStatic
        fun upgradeToDbVersion7(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE user_preferences ADD COLUMN COLUMN_KIDS_MODE_PIN TEXT;")
                val values = ContentValues()
                values.put("COLUMN_KIDS_MODE_PIN", "")
                db.update("user_preferences", values, null, null)
            } catch (ignore: Throwable) {
            }
        }

        // re-adds the default availability column where it is missing
        @JvmStatic
        fun upgradeToDbVersion8(db: SQLiteDatabase) {
            try {
                val columnMissing = db.rawQuery("SELECT COUNT(*) FROM pragma_table_info('user_preferences') WHERE name='COLUMN_DEFAULT_AVAILABILITY'", null).use { cursor ->
                    cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("COUNT(*)")) == 0
                }
                if (columnMissing) {
                    upgradeToDbVersion6(db)
                }
            } catch (ignore: Throwable) {
            }
        }

        /**
         * Adds con_id with a default of '-1' to existing Playbacks rows; when the column already
         * exists the ALTER fails and the error is swallowed.
         */
        @JvmStatic
        fun onUpgradeToVersion7(db: SQLiteDatabase) {
            try {
                db.execSQL("ALTER TABLE Playbacks ADD COLUMN con_id text DEFAULT '${-1L}';")
            } catch (ignore: Throwable) {
            }
        }

        /**
         * Deleting before inserting keeps the user table to at most one row; a failed delete still
         * lets the insert run.
         */
        @JvmStatic
        fun internalStoreUser(db: SQLiteDatabase, user: User) {
            try {
                db.delete("user", null, null)
            } catch (ignore: Throwable) {
            }
            try {
                val values = ContentValues()
                values.put("COLUMN_USER_ID", user.userId)
                values.put("COLUMN_EMAIL", user.email)
                values.put("COLUMN_AUTH_TOKEN", user.authToken)
                values.put("COLUMN_PATRON_ID", user.patronId)
                values.put("COLUMN_LIBRARY_ID", user.libraryId)
                values.put("COLUMN_LIBRARY_NAME", user.libraryName)
                values.put("COLUMN_LIBRARY_CARD", user.libraryCard)
                values.put("COLUMN_LIBRARY_COUNTRY_ID", user.libraryCountryId)
                values.put("COLUMN_IS_PROVISIONAL", if (user.isProvisionalPatron) 1 else 0)
                values.put("COLUMN_IS_ACCOUNT_LOCKED", if (user.isAccountLocked) 1 else 0)
                db.insert("user", null, values)
            } catch (ignore: Throwable) {
            }
        }

        /**
         * Offline, the row is kept as a soft-deleted, modified row for
         * getAllOfflineDeletedHighlights; online it is deleted outright. Not wrapped in try, so
         * errors reach the caller.
         */
        @JvmStatic
        fun deleteHighlight(db: SQLiteDatabase, contentId: Long, highlight: Highlight, wasModifiedOffline: Boolean) {
            if (wasModifiedOffline) {
                db.update("TABLE_HIGHLIGHTS",
                        highlight.toContentValues(contentId, wasModifiedOffline, true),
                        "COLUMN_ID = ? AND COLUMN_CFI = ? AND COLUMN_CONTENT_ID = ?",
                        arrayOf(highlight.id, highlight.cfi, contentId.toString()))
            } else {
                db.delete("TABLE_HIGHLIGHTS",
                        "COLUMN_ID = ? AND COLUMN_CFI = ? AND COLUMN_CONTENT_ID = ?",
                        arrayOf(highlight.id, highlight.cfi, contentId.toString()))
            }
        }

        /**
         * COLUMN_DELETED is not included, so inserted last-location rows leave it empty. The Long
         * content id goes into a text column and is matched as its string form.
         */
        @JvmStatic
        fun toContentValues(contentId: Long, location: LastLocation, wasModifiedOffline: Boolean): ContentValues {
            val values = ContentValues()
            values.put("COLUMN_CONTENT_ID", contentId)
            values.put("COLUMN_TIMESTAMP", location.timestamp)
            values.put("COLUMN_FIXED_LAYOUT_PAGE_NUMBER", location.fixedLayoutPageNumber)
            values.put("COLUMN_CFI", location.reflowableCfi)
            values.put("COLUMN_SPINE_INDEX", location.reflowableSpineIndex)
            values.put("COLUMN_PAGE_IN_CHAPTER_PORTRAIT", location.reflowablePageInChapterPortrait)
            values.put("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE", location.reflowablePageInChapterLandscape)
            values.put("COLUMN_PERCENT_COMPLETE", location.percentComplete)
            values.put("COLUMN_MODIFIED_OFFLINE", if (wasModifiedOffline) "1" else "0")
            return values
        }

        /**
         * The deleted flag is stored as "1" or "0", the form getBookmarks and the sync queries
         * compare against.
         */
        @JvmStatic
        fun toContentValues(contentId: Long, bookmark: Bookmark, wasModifiedOffline: Boolean, deleted: Boolean): ContentValues {
            val values = ContentValues()
            values.put("COLUMN_ID", bookmark.id)
            values.put("COLUMN_TIMESTAMP", bookmark.timestamp)
            values.put("COLUMN_CFI", bookmark.cfi)
            values.put("COLUMN_SPINE_INDEX", bookmark.spineIndex)
            values.put("COLUMN_PAGE_IN_CHAPTER_LABEL", bookmark.pageInChapterLabel)
            values.put("COLUMN_SNIPPET", bookmark.snippet)
            values.put("COLUMN_NOTE", bookmark.note)
            values.put("COLUMN_CONTENT_ID", contentId)
            values.put("COLUMN_MODIFIED_OFFLINE", if (wasModifiedOffline) "1" else "0")
            values.put("COLUMN_DELETED", if (deleted) "1" else "0")
            return values
        }

        /**
         * The decoration is stored as the enum name so that the highlight reader can rebuild it
         * with valueOf.
         */
        @JvmStatic
        fun Highlight.toContentValues(contentId: Long, wasModifiedOffline: Boolean, deleted: Boolean): ContentValues {
            val values = ContentValues()
            values.put("COLUMN_ID", this.id)
            values.put("COLUMN_TIMESTAMP", this.timestamp)
            values.put("COLUMN_CFI", this.cfi)
            values.put("COLUMN_SPINE_INDEX", this.spineIndex)
            values.put("COLUMN_PAGE_IN_CHAPTER_LABEL", this.pageInChapterLabel)
            values.put("COLUMN_SNIPPET", this.snippet)
            values.put("COLUMN_NOTE", this.note)
            values.put("COLUMN_DECORATION", this.decoration.name)
            values.put("COLUMN_CONTENT_ID", contentId)
            values.put("COLUMN_MODIFIED_OFFLINE", if (wasModifiedOffline) "1" else "0")
            values.put("COLUMN_DELETED", if (deleted) "1" else "0")
            return values
        }

        /**
         * A missing column gives index -1 and the getter throws; any failure yields a blank User
         * instead of an exception.
         */
        @JvmStatic
        fun Cursor.toHooplaUser(): User {
            return try {
                User(
                        userId = getString(getColumnIndex("COLUMN_USER_ID")),
                        email = getString(getColumnIndex("COLUMN_EMAIL")),
                        authToken = getString(getColumnIndex("COLUMN_AUTH_TOKEN")),
                        patronId = getLong(getColumnIndex("COLUMN_PATRON_ID")),
                        libraryId = getLong(getColumnIndex("COLUMN_LIBRARY_ID")),
                        libraryName = getString(getColumnIndex("COLUMN_LIBRARY_NAME")),
                        libraryCard = getString(getColumnIndex("COLUMN_LIBRARY_CARD")),
                        libraryCountryId = getLong(getColumnIndex("COLUMN_LIBRARY_COUNTRY_ID")),
                        isProvisionalPatron = getInt(getColumnIndex("COLUMN_IS_PROVISIONAL")) == 1,
                        isAccountLocked = getInt(getColumnIndex("COLUMN_IS_ACCOUNT_LOCKED")) == 1
                )
            } catch (t: Throwable) {
                User()
            }
        }

        @JvmStatic
        fun Cursor.toEbook(): EBook? {
            // Read outside the try, so a missing column throws to the caller, which retrieveEbook
            // catches.
            val json: String = getString(getColumnIndex("COLUMN_JSON"))
            try {
                val jsonObject = JSONObject(json)
                val spineJSON = jsonObject.getJSONArray("spine")
                val chapterJSON = jsonObject.getJSONArray("chapters")
                val pagesJSON = jsonObject.getJSONArray("pages")
                val spine = mutableListOf<Spine>()
                val chapters = mutableListOf<Chapter>()
                val pages = mutableListOf<Page>()
                for (i in 0 until spineJSON.length()) {
                    // Spine entries for which fromJson returns null are skipped, not added.
                    spine.add(Spine.fromJson(spineJSON.getString(i)) ?: continue)
                }
                for (i in 0 until chapterJSON.length()) {
                    // A chapter that fails to parse becomes null and is skipped: with three
                    // chapters, one missing "depth", the book keeps two.
                    chapters.add(
                            try {
                                val chapterJson = JSONObject(chapterJSON.getString(i))
                                Chapter(
                                        title = chapterJson.getString("title"),
                                        href = chapterJson.getString("href"),
                                        depth = chapterJson.getInt("depth"))
                            } catch (t: Throwable) {
                                null
                            } ?: continue)
                }
                // Pages have no per-item try, so one malformed page makes the whole method return
                // null.
                for (i in 0 until pagesJSON.length()) {
                    val pageJSON = JSONObject(pagesJSON.getString(i))
                    pages.add(Page(
                            pageJSON.getString("url"),
                            pageJSON.getString("mediaOverlay"),
                            pageJSON.getString("smilJSON")
                    ))
                }
                return EBook(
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
            } catch (ignore: Throwable) {
            }
            return null
        }

        /**
         * No try here; the callers, getLastLocation and getAllOffline, catch failures. Text
         * columns are parsed with getInt, so migrated "-1" page values read back as -1.
         */
        @JvmStatic
        fun Cursor.toLastLocation(): LastLocation {
            return LastLocation(
                    timestamp = getInt(getColumnIndex("COLUMN_TIMESTAMP")),
                    fixedLayoutPageNumber = getInt(getColumnIndex("COLUMN_FIXED_LAYOUT_PAGE_NUMBER")),
                    reflowableCfi = getString(getColumnIndex("COLUMN_CFI")),
                    reflowableSpineIndex = getInt(getColumnIndex("COLUMN_SPINE_INDEX")),
                    reflowablePageInChapterPortrait = getInt(getColumnIndex("COLUMN_PAGE_IN_CHAPTER_PORTRAIT")),
                    reflowablePageInChapterLandscape = getInt(getColumnIndex("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE")),
                    percentComplete = getInt(getColumnIndex("COLUMN_PERCENT_COMPLETE"))
            )
        }

        /**
         * Reads every field back from its column, including the timestamp as a Long; a missing
         * column makes the getter throw to the caller.
         */
        @JvmStatic
        fun Cursor.toBookmark(): Bookmark {
            return Bookmark(
                    id = getString(getColumnIndex("COLUMN_ID")),
                    timestamp = getLong(getColumnIndex("COLUMN_TIMESTAMP")),
                    cfi = getString(getColumnIndex("COLUMN_CFI")),
                    spineIndex = getInt(getColumnIndex("COLUMN_SPINE_INDEX")),
                    pageInChapterLabel = getInt(getColumnIndex("COLUMN_PAGE_IN_CHAPTER_LABEL")),
                    snippet = getString(getColumnIndex("COLUMN_SNIPPET")),
                    note = getString(getColumnIndex("COLUMN_NOTE"))
            )
        }

        /**
         * The decoration name is turned back into a HighlightStyle by valueOf, with the fallback
         * shown below.
         */
        @JvmStatic
        fun Cursor.toHighlight(): Highlight {
            return Highlight(
                    id = getString(getColumnIndex("COLUMN_ID")),
                    timestamp = getLong(getColumnIndex("COLUMN_TIMESTAMP")),
                    cfi = getString(getColumnIndex("COLUMN_CFI")),
                    spineIndex = getInt(getColumnIndex("COLUMN_SPINE_INDEX")),
                    pageInChapterLabel = getInt(getColumnIndex("COLUMN_PAGE_IN_CHAPTER_LABEL")),
                    snippet = getString(getColumnIndex("COLUMN_SNIPPET")),
                    note = getString(getColumnIndex("COLUMN_NOTE")),
                    decoration = getString(getColumnIndex("COLUMN_DECORATION")).let { styleName ->
                        // unknown or missing styles fall back to the first style
                        try {
                            HighlightStyle.valueOf(styleName!!)
                        } catch (t: Throwable) {
                            HighlightStyle.STYLE_1
                        }
                    })
        }

        @JvmStatic
        fun Cursor.toPaginationInfo(): PaginationInfo? {
            // Outside the try, like the ebook reader; getPaginationInfo catches any throw from
            // here.
            val json: String = getString(getColumnIndex("COLUMN_JSON"))
            try {
                val jsonObject = JSONObject(json)
                val portraitJSON = jsonObject.getJSONArray("portraitPagination")
                val portraitPagination = mutableListOf<Int>()
                for (i in 0 until portraitJSON.length()) {
                    portraitPagination.add(portraitJSON.getInt(i))
                }
                val landscapeJSON = jsonObject.getJSONArray("landscapePagination")
                val landscapePagination = mutableListOf<Int>()
                for (i in 0 until landscapeJSON.length()) {
                    landscapePagination.add(landscapeJSON.getInt(i))
                }
                // Both lists keep the stored order; a missing key or a non-integer entry makes
                // this method return null.
                return PaginationInfo(
                        portraitPagination,
                        jsonObject.getInt("portraitTotalPages"),
                        landscapePagination,
                        jsonObject.getInt("landscapeTotalPages")
                )
            } catch (ignore: Throwable) {
            }
            return null
        }

    }

}
