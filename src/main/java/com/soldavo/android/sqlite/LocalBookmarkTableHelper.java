/*
 * Keeps bookmarks in a SQLite database of two tables that share the same contentId/seconds
 * columns. LocalBookmarks holds current bookmarks; OfflineDeletedBookmarks records deletions made
 * offline. Each operation opens the database through SQLiteOpenHelper and closes it before
 * returning. The store, delete and fetch methods catch exceptions, while fetchAll,
 * fetchAllOfflineDeletedBookmarks and purgeData's initial open let errors propagate. The offline
 * table can be drained by a purging fetch, and purgeData empties both tables.
 */
package com.soldavo.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldavo.android.bean.Bookmark;
import com.soldavo.android.hls.BookmarkDataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalBookmarkTableHelper extends SQLiteOpenHelper implements BookmarkDataService {
  public static final String TAG = LocalBookmarkTableHelper.class.getCanonicalName();

  /**
   * One shared read-only empty list is returned for no matches or errors, so callers must not try
   * to add to fetch's result.
   */
  private static final List<Integer> EMPTY_BOOKMARK_LIST = Collections.unmodifiableList(new ArrayList<Integer>(0));

  public LocalBookmarkTableHelper(Context context) {
    // Database version 2; opening a file at an older version runs onUpgrade.
    super(context, "LocalBookmarks", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Neither table has a key or a unique constraint, so the same contentId and seconds pair can
    // be stored more than once.
    db.execSQL("CREATE TABLE LocalBookmarks (" +
        "contentId TEXT, " +
        "seconds integer" +
        ");");
    db.execSQL("CREATE TABLE OfflineDeletedBookmarks (" +
        "contentId TEXT, " +
        "seconds integer" +
        ");");
  }

  @Override
  public final void store(String contentId, int seconds) {
    SQLiteDatabase database = null;

    try {
      database = getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put("contentId", contentId);
      values.put("seconds", seconds);

      // Plain insert with no check for existing rows, so storing the same bookmark twice makes two
      // rows.
      database.insert("LocalBookmarks", null, values);
    } catch (Exception e) {
      Log.getStackTraceString(e);
    } finally {
      if (database != null) {
        try {
          database.close();
        } catch (Exception e) {
          Log.getStackTraceString(e);
        }
      }
    }
  }

  /**
   * Returns the second offsets for one content id in cursor order, as a new list when rows exist
   * and as the shared empty list otherwise.
   */
  public final List<Integer> fetch(String contentId) {
    Cursor cursor = null;
    SQLiteDatabase database = null;
    List<Integer> bookmarks = null;

    try {
      database = getReadableDatabase();
      cursor = database.query("LocalBookmarks", new String[] { "seconds" }, "contentId = ?", new String[] { contentId }, null, null, null);

      if (cursor.moveToFirst()) {
        bookmarks = new ArrayList<Integer>();
        do {
          bookmarks.add(cursor.getInt(0));
        } while (cursor.moveToNext());
      } else {
        bookmarks = EMPTY_BOOKMARK_LIST;
      }
    } catch (Exception e) {
      bookmarks = EMPTY_BOOKMARK_LIST;
      Log.getStackTraceString(e);
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
        }
        if (database != null) {
          database.close();
        }
      } catch (Exception e) {
        Log.getStackTraceString(e);
      }
    }

    return bookmarks;
  }

  @Override
  public final List<Bookmark> fetchAll() {
    SQLiteDatabase database = getReadableDatabase();
    Cursor cursor = database.query("LocalBookmarks", null, null, null, null, null, null);

    List<Bookmark> bookmarks = new ArrayList<>();

    while (cursor.moveToNext()) {
      bookmarks.add(new Bookmark(cursor.getLong(cursor.getColumnIndex("contentId")), cursor.getInt(cursor.getColumnIndex("seconds"))));
    }

    cursor.close();
    database.close();

    return bookmarks;
  }

  @Override
  public final void delete(String contentId) {
    SQLiteDatabase database = null;

    try {
      database = getWritableDatabase();
      database.delete("LocalBookmarks", "contentId = ?", new String[] { contentId });
    } catch (Exception e) {
      Log.getStackTraceString(e);
    } finally {
      if (database != null) {
        try {
          database.close();
        } catch (Exception e) {
          Log.getStackTraceString(e);
        }
      }
    }
  }

  @Override
  public final void delete(String contentId, int seconds) {
    SQLiteDatabase database = null;

    try {
      database = getWritableDatabase();
      // Removes all rows matching both values, so duplicate rows go together.
      database.delete("LocalBookmarks", "contentId = ? AND seconds = ?", new String[] { contentId, String.valueOf(seconds) });
    } catch (Exception e) {
      Log.getStackTraceString(e);
    } finally {
      if (database != null) {
        try {
          database.close();
        } catch (Exception e) {
          Log.getStackTraceString(e);
        }
      }
    }
  }

  @Override
  public final void storeOfflineDeletedBookmark(String contentId, int seconds) {
    SQLiteDatabase database = null;

    try {
      database = getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put("contentId", contentId);
      values.put("seconds", seconds);

      database.insert("OfflineDeletedBookmarks", null, values);
    } catch (Exception e) {
      Log.getStackTraceString(e);
    } finally {
      if (database != null) {
        try {
          database.close();
        } catch (Exception e) {
          Log.getStackTraceString(e);
        }
      }
    }
  }

  /**
   * Reads every row and, when purge is true, then clears the table, so each row is returned by one purging call only.
   */
  @Override
  public final List<Bookmark> fetchAllOfflineDeletedBookmarks(boolean purge) {
    // SQLiteOpenHelper normally returns its writable database from getReadableDatabase, which lets
    // the purge below delete on this handle.
    SQLiteDatabase database = getReadableDatabase();
    Cursor cursor = database.query("OfflineDeletedBookmarks", null, null, null, null, null, null);

    List<Bookmark> bookmarks = new ArrayList<>();

    while (cursor.moveToNext()) {
      bookmarks.add(new Bookmark(cursor.getLong(cursor.getColumnIndex("contentId")), cursor.getInt(cursor.getColumnIndex("seconds"))));
    }

    if (purge) {
      // The delete runs after all rows are read, so the returned list still holds the purged rows.
      database.delete("OfflineDeletedBookmarks", null, null);
    }
    cursor.close();
    database.close();

    return bookmarks;
  }

  @Override
  public final boolean purgeData() {
    SQLiteDatabase db = getWritableDatabase();
    if (db == null) {
      return true;
    }

    try {
      db.delete("LocalBookmarks", null, null);
      db.delete("OfflineDeletedBookmarks", null, null);
    } catch (Throwable ignored) {
      // failures while purging are ignored
    } finally {
      try {
        db.close();
      } catch (Throwable ignored) {}
    }
    return true;
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A database opened at an older version gains the OfflineDeletedBookmarks table only on an
    // upgrade to version 2. New databases get both tables from onCreate.
    if (newVersion == 2) {
      db.execSQL("CREATE TABLE OfflineDeletedBookmarks (" +
          "contentId TEXT, " +
          "seconds integer" +
          ");");
    }
  }
}
