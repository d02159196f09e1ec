/*
 * Keeps one post-play record (title, content and circ ids) in a small SQLite table that is written
 * by replacing and read by consuming. storePostPlayInfo empties the table before inserting, so a
 * later read finds only the newest record. getAndRemovePostPlayInfo reads the first row, empties
 * the table and returns the record. When the table is empty or any step throws, it returns a
 * record of zeros instead. Every error is caught and dropped, so neither method throws to its
 * caller.
 */
package com.soldavo.android.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldavo.android.app.App;
import com.soldavo.android.bean.PostPlayInfo;

public final class PostPlayInfoTableHelper extends SQLiteOpenHelper {
    public static PostPlayInfoTableHelper instance;

    public PostPlayInfoTableHelper(App app) {
        // Schema version 1 with an empty onUpgrade, so the tables are only ever built by onCreate.
        super(app, "PostPlayInfo", null, 1);
    }

    public final void storePostPlayInfo(PostPlayInfo info) {
        ContentValues values = new ContentValues();
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // Clearing first keeps at most one row, which is what the read side's moveToFirst
            // relies on.
            writableDatabase.delete("PostPlayInfo", null, null);
            values.put("titleId", Long.valueOf(info.titleId));
            values.put("contentId", Long.valueOf(info.contentId));
            values.put("circId", Long.valueOf(info.circId));
            writableDatabase.insert("PostPlayInfo", null, values);
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.execSQL("CREATE TABLE PostPlayInfo(titleId REAL, contentId REAL, circId REAL);");
                database.execSQL("CREATE TABLE DisplayedSuggestion(contentId REAL, circId REAL);");
            } catch (Throwable e) {
            }
        }
    }

    public final PostPlayInfo getAndRemovePostPlayInfo() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            cursor = database.query("PostPlayInfo", null, null, null, null, null, null);
            // the last argument is the default-argument mask of the PostPlayInfo constructor
            PostPlayInfo info = cursor.moveToFirst()
                    ? new PostPlayInfo(cursor.getLong(cursor.getColumnIndex("titleId")),
                    cursor.getLong(cursor.getColumnIndex("contentId")),
                    cursor.getLong(cursor.getColumnIndex("circId")), 0, null, null, false, false, 16777208)
                    : new PostPlayInfo(0L, 0L, 0L, 0, null, null, false, false, 16777215);
            // Deleting after the read hands each stored record out once; a second call gets the
            // zero record.
            database.delete("PostPlayInfo", null, null);
            return info;
        } catch (Throwable e) {
            // Callers get a zero record rather than null, whether the read or the delete failed.
            return new PostPlayInfo(0L, 0L, 0L, 0, null, null, false, false, 16777215);
        } finally {
            // The cursor is closed on every path, including the early returns above.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
