/*
 * Keeps a reader's per-title data in a local SQLite database: the parsed ebook structure, the last
 * reading position, bookmarks, highlights and pagination. Whole ebooks and pagination are stored
 * as JSON text. Last locations, bookmarks and highlights are stored column by column, and static
 * converters translate between those rows and the model objects. Every public operation catches
 * every Throwable, so a read that fails returns a default or null and a write that fails does
 * nothing. On first creation the schema is built, and bookmarks and last locations are copied
 * across from a legacy reader database, which is then deleted.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldavo.android.app.App;
import com.soldavo.android.service.Framework;

import java.util.ArrayList;

import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each row is keyed by a content id held as text. Deletions made while offline are stored as soft
 * deletes, with the deleted and modified-offline flags set to "1". The list getters return only
 * rows whose deleted flag is "0".
 */
public final class SQLiteEbookDataStore extends SQLiteOpenHelper implements EbookDataStore {

    /**
     * JSON key under which the ebook's read-along flag is stored; toEbook reads it back.
     */
    private static final String IS_READ_ALONG = "readAlong";

    /**
     * One JSON blob per title, written by createOrUpdateEbook and parsed by toEbook.
     */
    private static final String TABLE_EBOOKS = "TABLE_EBOOKS";
    /**
     * Present in all five tables and compared as text, for example '42' for content id 42.
     */
    private static final String   COLUMN_CONTENT_ID = "COLUMN_CONTENT_ID";
    private static final String   COLUMN_JSON = "COLUMN_JSON";

    /**
     * Meant to hold one row per title; storeLastLocation updates before it inserts so that a
     * second row is not created.
     */
    private static final String TABLE_LAST_LOCATIONS = "TABLE_LAST_LOCATIONS";
    private static final String   COLUMN_TIMESTAMP = "COLUMN_TIMESTAMP";
    private static final String   COLUMN_FIXED_LAYOUT_PAGE_NUMBER = "COLUMN_FIXED_LAYOUT_PAGE_NUMBER";
    private static final String   COLUMN_CFI = "COLUMN_CFI";
    private static final String   COLUMN_SPINE_INDEX = "COLUMN_SPINE_INDEX";
    private static final String   COLUMN_PAGE_IN_CHAPTER_PORTRAIT = "COLUMN_PAGE_IN_CHAPTER_PORTRAIT";
    private static final String   COLUMN_PAGE_IN_CHAPTER_LANDSCAPE = "COLUMN_PAGE_IN_CHAPTER_LANDSCAPE";
    private static final String   COLUMN_PERCENT_COMPLETE = "COLUMN_PERCENT_COMPLETE";
    /**
     * Flag columns store the strings "1" or "0", and queries compare against '0' as text.
     */
    private static final String   COLUMN_MODIFIED_OFFLINE = "COLUMN_MODIFIED_OFFLINE";
    private static final String   COLUMN_DELETED = "COLUMN_DELETED";

    /**
     * Shares its identifying columns with the highlights table; rows are matched on id, content id
     * and CFI together.
     */
    private static final String TABLE_BOOKMARKS = "TABLE_BOOKMARKS";
    private static final String   COLUMN_ID = "COLUMN_ID";
    private static final String   COLUMN_PAGE_IN_CHAPTER_LABEL = "COLUMN_PAGE_IN_CHAPTER_LABEL";
    private static final String   COLUMN_SNIPPET = "COLUMN_SNIPPET";
    private static final String   COLUMN_NOTE = "COLUMN_NOTE";

    private static final String TABLE_HIGHLIGHTS = "TABLE_HIGHLIGHTS";
    /**
     * Holds the HighlightStyle constant name, for example "STYLE_1", which toHighlight turns back
     * into the enum.
     */
    private static final String   COLUMN_DECORATION = "COLUMN_DECORATION";

    /**
     * Same two-column layout as the ebooks table, but the JSON holds per-orientation page counts.
     */
    private static final String TABLE_PAGINATION = "TABLE_PAGINATION";

    /**
     * Opens the "ebook.datastore" file at schema version 1; SQLiteOpenHelper calls onCreate only
     * when that file does not exist yet.
     */
    public SQLiteEbookDataStore(Context context) {
        super(context, "ebook.datastore", null, 1);
    }

    /**
     * Drops the stored pagination of every title; failures are ignored.
     */
    public void clearAllPaginationInfo() {
        // A delete with a null where clause removes every row, so titles are repaginated on their
        // next load.
        try {
            getWritableDatabase().delete(TABLE_PAGINATION, null, null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds all five tables and then runs a one-time migration into the new database. The
     * migration writes through the db handle that was passed in, because the helper is still
     * inside its own create transaction. The CREATE statements share one try block, so if one of
     * them fails, the later ones are skipped silently and the migration still runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper passes a non-null database, but this guard returns before any SQL is
        // run.
        if (db == null) return;

        try {
            db.execSQL(
                new StringBuilder()
                    .append("CREATE TABLE ").append(TABLE_EBOOKS)
                    .append("(").append(COLUMN_CONTENT_ID).append(" text")
                    .append(", ").append(COLUMN_JSON).append(" text)")
                    .toString() + ";"
            );

            db.execSQL(
                new StringBuilder()
                    .append("CREATE TABLE ").append(TABLE_LAST_LOCATIONS)
                    .append("(").append(COLUMN_CONTENT_ID).append(" text")
                    .append(", ").append(COLUMN_TIMESTAMP).append(" text")
                    .append(", ").append(COLUMN_FIXED_LAYOUT_PAGE_NUMBER).append(" text")
                    .append(", ").append(COLUMN_CFI).append(" text")
                    .append(", ").append(COLUMN_SPINE_INDEX).append(" text")
                    .append(", ").append(COLUMN_PAGE_IN_CHAPTER_PORTRAIT).append(" text")
                    .append(", ").append(COLUMN_PAGE_IN_CHAPTER_LANDSCAPE).append(" text")
                    .append(", ").append(COLUMN_PERCENT_COMPLETE).append(" text")
                    .append(", ").append(COLUMN_MODIFIED_OFFLINE).append(" text")
                    .append(", ").append(COLUMN_DELETED).append(" text)")
                    .toString() + ";"
            );

            db.execSQL(
                new StringBuilder()
                    .append("CREATE TABLE ").append(TABLE_BOOKMARKS)
                    .append("(").append(COLUMN_ID).append(" text")
                    .append(", ").append(COLUMN_CONTENT_ID).append(" text")
                    .append(", ").append(COLUMN_TIMESTAMP).append(" text")
                    .append(", ").append(COLUMN_CFI).append(" text")
                    .append(", ").append(COLUMN_SPINE_INDEX).append(" text")
                    .append(", ").append(COLUMN_PAGE_IN_CHAPTER_LABEL).append(" text")
                    .append(", ").append(COLUMN_SNIPPET).append(" text")
                    .append(", ").append(COLUMN_NOTE).append(" text")
                    .append(", ").append(COLUMN_MODIFIED_OFFLINE).append(" text")
                    .append(", ").append(COLUMN_DELETED).append(" text)")
                    .toString() + ";"
            );

            db.execSQL(
                new StringBuilder()
                    .append("CREATE TABLE ").append(TABLE_HIGHLIGHTS)
                    .append("(").append(COLUMN_ID).append(" text")
                    .append(", ").append(COLUMN_CONTENT_ID).append(" text")
                    .append(", ").append(COLUMN_TIMESTAMP).append(" text")
                    .append(", ").append(COLUMN_CFI).append(" text")
                    .append(", ").append(COLUMN_SPINE_INDEX).append(" text")
                    .append(", ").append(COLUMN_PAGE_IN_CHAPTER_LABEL).append(" text")
                    .append(", ").append(COLUMN_SNIPPET).append(" text")
                    .append(", ").append(COLUMN_NOTE).append(" text")
                    .append(", ").append(COLUMN_DECORATION).append(" text")
                    .append(", ").append(COLUMN_MODIFIED_OFFLINE).append(" text")
                    .append(", ").append(COLUMN_DELETED).append(" text)")
                    .toString() + ";"
            );

            db.execSQL(
                new StringBuilder()
                    .append("CREATE TABLE ").append(TABLE_PAGINATION)
                    .append("(").append(COLUMN_CONTENT_ID).append(" text")
                    .append(", ").append(COLUMN_JSON).append(" text)")
                    .toString() + ";"
            );
        } catch (Throwable ignored) {}

        // Migrate bookmarks and last locations from the legacy reader database, then drop it.
        SQLiteDatabase oldDb;
        // openOrCreateDatabase creates an empty file when none exists. Querying its missing
        // Bookmark table then throws, which the catch below swallows. If the open itself fails,
        // the method returns early, and the legacy file is neither migrated nor deleted.
        try {
            oldDb = Framework.getApplicationContext().openOrCreateDatabase("hoopla.EReader", Context.MODE_PRIVATE, null);
        } catch (Throwable ignored) {
            return;
        }

        Cursor cursor = null;
        try {
            // Reads every legacy bookmark row. Any row whose label marks it as a saved position
            // becomes a last-location row, and all other rows become bookmarks.
            cursor = oldDb.query("Bookmark", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A single ContentValues is reused for every row, so it has to be cleared at the
                // end of each pass.
                ContentValues values = new ContentValues();
                do {
                    String bookmarkId = cursor.getString(cursor.getColumnIndex("id"));
                    String bookmarkLabel = cursor.getString(cursor.getColumnIndex("label"));
                    if (bookmarkLabel == null) bookmarkLabel = "";
                    String cfi = cursor.getString(cursor.getColumnIndex("startcfi"));

                    String contentId = cursor.getString(cursor.getColumnIndex("contentid"));
                    values.put(COLUMN_CONTENT_ID, contentId);
                    values.put(COLUMN_TIMESTAMP, cursor.getString(cursor.getColumnIndex("timestamp")));
                    values.put(COLUMN_CFI, cfi);
                    // The spine index is not stored in the legacy table, so it is derived from the
                    // start CFI.
                    values.put(COLUMN_SPINE_INDEX, CfiUtils.Companion.getSpineIndexForCfi(cfi));

                    // The match ignores case, so a label such as "Ebook_Reader.LastLocation.1" is
                    // also treated as a position and not as a user bookmark. A null label was
                    // already replaced with an empty string, which never matches.
                    if (bookmarkLabel.toLowerCase().contains("ebook_reader.lastlocation.")) {
                        values.put(COLUMN_FIXED_LAYOUT_PAGE_NUMBER, cursor.getString(cursor.getColumnIndex("fixedlayoutposition")));
                        values.put(COLUMN_PERCENT_COMPLETE, cursor.getString(cursor.getColumnIndex("percentcomplete")));
                        // -1 for both orientations means the page within the chapter is unknown,
                        // and only the CFI and percentage carry over.
                        values.put(COLUMN_PAGE_IN_CHAPTER_PORTRAIT, "-1");
                        values.put(COLUMN_PAGE_IN_CHAPTER_LANDSCAPE, "-1");
                        db.insert(TABLE_LAST_LOCATIONS, null, values);
                    } else {
                        values.put(COLUMN_ID, bookmarkId);
                        // The legacy row gives no page label, so 0 is written; the legacy label
                        // text becomes the snippet instead.
                        values.put(COLUMN_PAGE_IN_CHAPTER_LABEL, 0);
                        values.put(COLUMN_SNIPPET, bookmarkLabel);
                        values.put(COLUMN_NOTE, "");
                        // A bookmark with a blank legacy id, for example "", is flagged "1" for
                        // modified offline; an id such as "17" gets "0".
                        values.put(COLUMN_MODIFIED_OFFLINE, StringsKt.isBlank(bookmarkId) ? "1" : "0");
                        values.put(COLUMN_DELETED, "0");
                        db.insert(TABLE_BOOKMARKS, null, values);
                    }

                    // Without this clear, the fixed-layout and percent values of a position row
                    // would carry into the next bookmark row, and the id and flags of a bookmark
                    // would carry into the next position row.
                    values.clear();
                } while (cursor.moveToNext());
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (cursor != null) {
                    // The cursor is closed even if the copy stopped partway; the rows already
                    // inserted stay in the new tables.
                    cursor.close();
                }
            } catch (Throwable ignored) {}
        }

        // The legacy tables are emptied before the file is deleted. These deletes share one try,
        // so a failure skips the remaining deletes, but the close and file deletion below still
        // run.
        try {
            oldDb.delete("Bookmark", null, null);
            oldDb.delete("OfflineModifiedBookmark", null, null);
            oldDb.delete("Pagination", null, null);
            oldDb.delete(TABLE_EBOOKS, null, null);
        } catch (Throwable ignored) {}

        try {
            oldDb.close();
        } catch (Throwable ignored) {}

        try {
            // Once this succeeds, the legacy file is gone and the migration cannot run again, even
            // if copying failed earlier.
            Framework.getApplicationContext().deleteDatabase("hoopla.EReader");
        } catch (Throwable ignored) {}
    }

    /**
     * The schema has only ever been version 1. Raising the version number in the constructor would
     * route existing installs here instead of to onCreate, so their tables would not be rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Works as an upsert. The update sets every column for the title, and only when it changes
     * zero rows is a new row inserted. For example, the first save for id 42 inserts a row, and
     * later saves overwrite that row. The deleted column is never written here, so it stays at
     * whatever value the row already holds.
     */
    public void storeLastLocation(long contentId, LastLocation location, boolean modifiedOffline) {
        try {
            ContentValues values = toContentValues(contentId, location, modifiedOffline);

            SQLiteDatabase db = getWritableDatabase();
            // The content id is written into the where clause as a quoted literal, so 42 becomes
            // COLUMN_CONTENT_ID = '42', which matches the value stored by toContentValues.
            if (db.update(
                TABLE_LAST_LOCATIONS,
                values,
                COLUMN_CONTENT_ID + " = '" + contentId + "'",
                null
            ) == 0) {
                db.insert(TABLE_LAST_LOCATIONS, null, values);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns a default LastLocation when there is no row or the read throws, so callers never get
     * null. If several rows exist for the title, the first one returned is used.
     */
    public LastLocation getLastLocation(long contentId) {
        LastLocation lastLocation = new LastLocation();

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(
                TABLE_LAST_LOCATIONS,
                null,
                COLUMN_CONTENT_ID + " = '" + contentId + "'",
                null,
                null,
                null,
                null,
                null
            );
            boolean cursorValid = cursor != null && cursor.moveToFirst();
            if (cursorValid) {
                lastLocation = toLastLocation(cursor);
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {}
        }

        return lastLocation;
    }

    /**
     * This is a plain insert with no check for an existing row, so each call adds one row and the
     * deleted flag is written as "0".
     */
    public void addHighlight(long contentId, @NotNull Highlight highlight, boolean modifiedOffline) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_HIGHLIGHTS, null, toContentValues(highlight, contentId, modifiedOffline, false));
        } catch (Throwable ignored) {}
    }

    /**
     * Delegates to the static overload, which chooses between a soft delete and a hard delete
     * based on modifiedOffline.
     */
    public void deleteHighlight(long contentId, @NotNull Highlight highlight, boolean modifiedOffline) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            deleteHighlight(db, contentId, highlight, modifiedOffline);
        } catch (Throwable ignored) {}
    }

    /**
     * Rewrites every column from the given highlight, including resetting deleted to "0". The row
     * is matched on id, CFI and content id, so a highlight whose CFI has changed matches nothing
     * and the update is lost.
     */
    public void updateHighlight(long contentId, @NotNull Highlight highlight, boolean modifiedOffline) {
        try {
            ContentValues values = toContentValues(highlight, contentId, modifiedOffline, false);

            SQLiteDatabase db = getWritableDatabase();
            db.update(
                TABLE_HIGHLIGHTS,
                values,
                COLUMN_ID + " = ?" +
                " AND " + COLUMN_CFI + " = ?" +
                " AND " + COLUMN_CONTENT_ID + " = ?",
                new String[]{highlight.getId(), highlight.getCfi(), String.valueOf(contentId)}
            );
        } catch (Throwable ignored) {}
    }

    /**
     * A content id of 0 is rejected here. Deletions do not apply this check.
     */
    public void addBookmark(long contentId, @NotNull Bookmark bookmark, boolean modifiedOffline) {
        if (0 == contentId) return;

        internalModifyBookmark(contentId, bookmark, modifiedOffline, false);
    }

    public void deleteBookmark(long contentId, @NotNull Bookmark bookmark, boolean modifiedOffline) {
        internalModifyBookmark(contentId, bookmark, modifiedOffline, true);
    }

    /**
     * Upserts the title's JSON. The content id is added only on the insert path, because the
     * update's where clause already pins it.
     */
    public void createOrUpdateEbook(long contentId, @NotNull EBook ebook) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String contentIdString = String.valueOf(contentId);

            ContentValues values = new ContentValues();
            values.put(COLUMN_JSON, ebook.toJson());

            if (db.update(TABLE_EBOOKS, values, COLUMN_CONTENT_ID + " = ?", new String[]{contentIdString}) == 0) {
                values.put(COLUMN_CONTENT_ID, contentIdString);
                db.insert(TABLE_EBOOKS, null, values);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns null when no row exists, when the query throws, or when toEbook cannot parse the
     * stored JSON.
     */
    public EBook retrieveEbook(long contentId) {
        EBook ebook = null;

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_EBOOKS, null, COLUMN_CONTENT_ID + " = ?", new String[]{String.valueOf(contentId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ebook = toEbook(cursor);
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {}
        }

        return ebook;
    }

    /**
     * Soft-deleted bookmarks are left out by the deleted = '0' filter. An empty list is returned
     * when there are no rows or the query fails.
     */
    public ArrayList<Bookmark> getBookmarks(long contentId) {
        ArrayList<Bookmark> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(
                TABLE_BOOKMARKS, null,
                COLUMN_CONTENT_ID + " = '" + contentId + "'" + " AND " + COLUMN_DELETED + " = '0'",
                null, null, null, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Bookmark bookmark = toBookmark(cursor);
                    result.add(bookmark);
                } while (cursor.moveToNext());
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {}
        }

        return result;
    }

    /**
     * Same filtering and error handling as getBookmarks, applied to the highlights table.
     */
    public ArrayList<Highlight> getHighlights(long contentId) {
        ArrayList<Highlight> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(
                TABLE_HIGHLIGHTS, null,
                COLUMN_CONTENT_ID + " = '" + contentId + "'" + " AND " + COLUMN_DELETED + " = '0'",
                null, null, null, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Highlight highlight = toHighlight(cursor);
                    result.add(highlight);
                } while (cursor.moveToNext());
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {}
        }

        return result;
    }

    /**
     * Starts from empty portrait and landscape lists with zero total pages. That default is kept
     * when no row exists or the stored JSON cannot be parsed, which toPaginationInfo signals by
     * returning null.
     */
    public PaginationInfo getPaginationInfo(long contentId) {
        PaginationInfo paginationInfo = new PaginationInfo(
            EmptyList.INSTANCE,
            0,
            EmptyList.INSTANCE,
            0
        );

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_PAGINATION, null, COLUMN_CONTENT_ID + " = ?", new String[]{String.valueOf(contentId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                PaginationInfo retrievedPaginationInfo = toPaginationInfo(cursor);
                if (retrievedPaginationInfo != null) {
                    paginationInfo = retrievedPaginationInfo;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {}
        }

        return paginationInfo;
    }

    /**
     * Upserts the title's pagination JSON in the same update-then-insert way as
     * createOrUpdateEbook.
     */
    public void updatePaginationInfo(long contentId, @NotNull PaginationInfo paginationInfo) {
        try {
            String contentIdString = String.valueOf(contentId);
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_JSON, paginationInfo.toJson());

            if (db.update(TABLE_PAGINATION, values, COLUMN_CONTENT_ID + " = ?", new String[]{contentIdString}) == 0) {
                values.put(COLUMN_CONTENT_ID, contentIdString);
                db.insert(TABLE_PAGINATION, null, values);
            }
        } catch (Throwable ignored) {}
    }


    /**
     * Shared by addBookmark and deleteBookmark. An add is a plain insert, so adding the same
     * bookmark twice leaves two rows. A deletion goes through the static deleteBookmark.
     */
    public void internalModifyBookmark(long contentId, @NotNull Bookmark bookmark, boolean modifiedOffline, boolean isDeletion) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (isDeletion) {
                deleteBookmark(db, contentId, bookmark, modifiedOffline);
            } else {
                db.insert(TABLE_BOOKMARKS, null, toContentValues(contentId, bookmark, modifiedOffline, false));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * When modifiedOffline is true, the row is kept and rewritten with deleted "1" and
     * modified-offline "1", which hides it from getHighlights. Otherwise the row is removed. Both
     * paths match on id, CFI and content id.
     */
    public static void deleteHighlight(@NotNull SQLiteDatabase db, long contentId, Highlight highlight, boolean modifiedOffline) {
        if (modifiedOffline) {
            ContentValues values = toContentValues(highlight, contentId, modifiedOffline, true);
            db.update(
                TABLE_HIGHLIGHTS,
                values,
                COLUMN_ID + " = ?" +
                " AND " + COLUMN_CFI + " = ?" +
                " AND " + COLUMN_CONTENT_ID + " = ?",
                new String[]{highlight.getId(), highlight.getCfi(), String.valueOf(contentId)}
            );
        } else {
            db.delete(
                TABLE_HIGHLIGHTS,
                COLUMN_ID + " = ?" +
                " AND " + COLUMN_CFI + " = ?" +
                " AND " + COLUMN_CONTENT_ID + " = ?",
                new String[]{highlight.getId(), highlight.getCfi(), String.valueOf(contentId)}
            );
        }
    }

    /**
     * Mirrors deleteHighlight for bookmarks. An offline deletion becomes a soft delete, flagged
     * "1" and "1", and an online deletion removes the row. The match requires id, content id and
     * CFI to be equal.
     */
    public static void deleteBookmark(@NotNull SQLiteDatabase db, long contentId, @NotNull Bookmark bookmark, boolean modifiedOffline) {
        if (modifiedOffline) {
            ContentValues values = toContentValues(contentId, bookmark, modifiedOffline, true);
            db.update(
                TABLE_BOOKMARKS,
                values,
                COLUMN_ID + " = ?" + " AND " +
                COLUMN_CONTENT_ID + " = ?" + " AND " +
                COLUMN_CFI + " = ?",
                new String[]{bookmark.getId(), String.valueOf(contentId), bookmark.getCfi()}
            );
        } else {
            db.delete(
                TABLE_BOOKMARKS,
                COLUMN_ID + " = ?" + " AND " +
                COLUMN_CONTENT_ID + " = ?" + " AND " +
                COLUMN_CFI + " = ?",
                new String[]{bookmark.getId(), String.valueOf(contentId), bookmark.getCfi()}
            );
        }
    }


    /**
     * Builds a full last-location row. The deleted column is not included, so storeLastLocation
     * leaves that column unchanged on update and leaves it null on insert.
     */
    public static ContentValues toContentValues(long contentId, @NotNull LastLocation location, boolean modifiedOffline) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_ID, contentId);
        values.put(COLUMN_TIMESTAMP, location.getTimestamp());
        values.put(COLUMN_FIXED_LAYOUT_PAGE_NUMBER, location.getFixedLayoutPageNumber());
        values.put(COLUMN_CFI, location.getReflowableCfi());
        values.put(COLUMN_SPINE_INDEX, location.getReflowableSpineIndex());
        values.put(COLUMN_PAGE_IN_CHAPTER_PORTRAIT, location.getReflowablePageInChapterPortrait());
        values.put(COLUMN_PAGE_IN_CHAPTER_LANDSCAPE, location.getReflowablePageInChapterLandscape());
        values.put(COLUMN_PERCENT_COMPLETE, location.getPercentComplete());
        values.put(COLUMN_MODIFIED_OFFLINE, modifiedOffline ? "1" : "0");
        return values;
    }

    /**
     * The deleted argument chooses between a live row ("0") and a soft-deleted row ("1"). The
     * decoration is stored by its enum name so that toHighlight can read it back with valueOf.
     */
    public static ContentValues toContentValues(@NotNull Highlight highlight, long contentId, boolean modifiedOffline, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, highlight.getId());
        values.put(COLUMN_TIMESTAMP, highlight.getTimestamp());
        values.put(COLUMN_CFI, highlight.getCfi());
        values.put(COLUMN_SPINE_INDEX, highlight.getSpineIndex());
        values.put(COLUMN_PAGE_IN_CHAPTER_LABEL, highlight.getPageInChapterLabel());
        values.put(COLUMN_SNIPPET, highlight.getSnippet());
        values.put(COLUMN_NOTE, highlight.getNote());
        values.put(COLUMN_DECORATION, highlight.getDecoration().name());
        values.put(COLUMN_CONTENT_ID, contentId);
        values.put(COLUMN_MODIFIED_OFFLINE, modifiedOffline ? "1" : "0");
        values.put(COLUMN_DELETED, deleted ? "1" : "0");
        return values;
    }

    /**
     * Same layout as the highlight row but without a decoration; the argument order differs, with
     * the content id first.
     */
    public static ContentValues toContentValues(long contentId, @NotNull Bookmark bookmark, boolean modifiedOffline, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, bookmark.getId());
        values.put(COLUMN_TIMESTAMP, bookmark.getTimestamp());
        values.put(COLUMN_CFI, bookmark.getCfi());
        values.put(COLUMN_SPINE_INDEX, bookmark.getSpineIndex());
        values.put(COLUMN_PAGE_IN_CHAPTER_LABEL, bookmark.getPageInChapterLabel());
        values.put(COLUMN_SNIPPET, bookmark.getSnippet());
        values.put(COLUMN_NOTE, bookmark.getNote());
        values.put(COLUMN_CONTENT_ID, contentId);
        values.put(COLUMN_MODIFIED_OFFLINE, modifiedOffline ? "1" : "0");
        values.put(COLUMN_DELETED, deleted ? "1" : "0");
        return values;
    }


    /**
     * SQLite's text affinity stores the id as text, and getLong converts it back, for example "42"
     * to 42.
     */
    public static long getContentId(@NotNull Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(COLUMN_CONTENT_ID));
    }

    /**
     * Column types are converted on read, so a timestamp stored as text comes back as a long and
     * the spine index and page label come back as ints.
     */
    @NotNull
    public static Bookmark toBookmark(@NotNull Cursor cursor) {
        return new Bookmark(
            cursor.getString(cursor.getColumnIndex(COLUMN_ID)),
            cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP)),
            cursor.getString(cursor.getColumnIndex(COLUMN_CFI)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_SPINE_INDEX)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_IN_CHAPTER_LABEL)),
            cursor.getString(cursor.getColumnIndex(COLUMN_SNIPPET)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NOTE))
        );
    }

    /**
     * Renaming a HighlightStyle constant would cause every stored row that uses the old name to
     * load with the fallback style.
     */
    @NotNull
    public static Highlight toHighlight(@NotNull Cursor cursor) {
        // Unknown or missing decorations fall back to the first style.
        HighlightStyle decoration;
        try {
            decoration = HighlightStyle.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_DECORATION)));
        } catch (Throwable ignored) {
            decoration = HighlightStyle.STYLE_1;
        }
        return new Highlight(
            cursor.getString(cursor.getColumnIndex(COLUMN_ID)),
            cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP)),
            cursor.getString(cursor.getColumnIndex(COLUMN_CFI)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_SPINE_INDEX)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_IN_CHAPTER_LABEL)),
            cursor.getString(cursor.getColumnIndex(COLUMN_SNIPPET)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)),
            decoration
        );
    }

    /**
     * Parses the JSON written by EBook.toJson. Each array element is read as a string and parsed
     * as its own JSON object. A malformed spine or chapter entry is skipped. A malformed page
     * entry, or any missing top-level key, aborts the whole parse and returns null. The layout
     * direction is always set to LTR, whatever the JSON holds.
     */
    @Nullable
    public static EBook toEbook(@NotNull Cursor cursor) {
        try {
            JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));

            JSONArray spineJsonArray = jsonObject.getJSONArray("spine");
            JSONArray chaptersJsonArray = jsonObject.getJSONArray("chapters");
            JSONArray pagesJsonArray = jsonObject.getJSONArray("pages");
            String relativePath = jsonObject.getString("relativePath");
            String coverArt = jsonObject.getString("coverArt");
            boolean readAlong = jsonObject.getBoolean(IS_READ_ALONG);
            int contentWidth = jsonObject.getInt("contentWidth");
            int contentHeight = jsonObject.getInt("contentHeight");
            String mediaOverlayClass = jsonObject.getString("mediaOverlayClass");

            ArrayList<Spine> spine = new ArrayList<>();
            ArrayList<Chapter> chapters = new ArrayList<>();
            ArrayList<Page> pages = new ArrayList<>();

            for (int x = 0, length = spineJsonArray.length(); x < length; x++) {
                try {
                    JSONObject s = new JSONObject(spineJsonArray.getString(x));
                    Spine e = new Spine(s.getString("id"), s.getInt("index"), s.getString("href"), s.getString("title"));
                    spine.add(e);
                } catch (Throwable ignored) {}
            }

            for (int x = 0, length = chaptersJsonArray.length(); x < length; x++) {
                try {
                    JSONObject c = new JSONObject(chaptersJsonArray.getString(x));
                    Chapter e = new Chapter(c.getString("title"), c.getString("href"), c.getInt("depth"));
                    chapters.add(e);
                } catch (Throwable ignored) {}
            }

            // Unlike the two loops above, this loop has no per-entry catch, so one bad page fails
            // the entire ebook.
            for (int x = 0, length = pagesJsonArray.length(); x < length; x++) {
                JSONObject p = new JSONObject(pagesJsonArray.getString(x));
                Page page = new Page(p.getString("url"), p.getString("mediaOverlay"), p.getString("smilJSON"));
                pages.add(page);
            }

            return new EBook(relativePath, coverArt, readAlong, com.soldavo.android.ui.ebook.presenter.fixed.LayoutDirection.LTR, spine, chapters, pages, contentWidth, contentHeight, mediaOverlayClass);
        } catch (Throwable ignored) {}

        return null;
    }

    /**
     * Reads the columns written by the LastLocation overload of toContentValues and converts each
     * one to the numeric type the constructor expects.
     */
    @NotNull
    public static LastLocation toLastLocation(@NotNull Cursor cursor) {
        return new LastLocation(
            cursor.getInt(cursor.getColumnIndex(COLUMN_TIMESTAMP)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_FIXED_LAYOUT_PAGE_NUMBER)),
            cursor.getString(cursor.getColumnIndex(COLUMN_CFI)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_SPINE_INDEX)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_IN_CHAPTER_PORTRAIT)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_IN_CHAPTER_LANDSCAPE)),
            cursor.getInt(cursor.getColumnIndex(COLUMN_PERCENT_COMPLETE))
        );
    }

    /**
     * Expects both pagination arrays and both total-page counts to be present. For example,
     * {"portraitPagination":[3,5],"portraitTotalPages":8,"landscapePagination":[2,3],"landscapeTotalPages":5}
     * yields lists [3,5] and [2,3]. If any key is missing, the method returns null.
     */
    @Nullable
    public static PaginationInfo toPaginationInfo(@NotNull Cursor cursor) {
        try {
            JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));

            JSONArray portraitPaginationJsonArray = jsonObject.getJSONArray("portraitPagination");
            ArrayList<Integer> portraitPagination = new ArrayList<>();
            for (int x = 0, length = portraitPaginationJsonArray.length(); x < length; x++) {
                int page = portraitPaginationJsonArray.getInt(x);
                portraitPagination.add(page);
            }

            JSONArray landscapePaginationJsonArray = jsonObject.getJSONArray("landscapePagination");
            ArrayList<Integer> landscapePagination = new ArrayList<>();
            for (int x = 0, length = landscapePaginationJsonArray.length(); x < length; x++) {
                int page = landscapePaginationJsonArray.getInt(x);
                landscapePagination.add(page);
            }

            return new PaginationInfo(
                portraitPagination,
                jsonObject.getInt("portraitTotalPages"),
                landscapePagination,
                jsonObject.getInt("landscapeTotalPages")
            );
        } catch (Throwable ignored) {}

        return null;
    }


    /**
     * A public, mutable static field that starts as null; this class never assigns it.
     */
    public static EbookDataStore instance;
}
