/*
 * Keeps one license data string per media key in an SQLite table, and when the table is first
 * created copies licenses over from an older database before deleting it. setOfflineLicenseKey and
 * that copy both go through internalInsertLicenseKey, which updates the rows for a key and inserts
 * only when none matched. getOfflineLicenseKey returns the first match's data, or "" when there is
 * none, the data is null or the query fails. Errors are caught and dropped throughout.
 */
package com.soldavo.android.sqlite.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldavo.android.app.App;

public final class OfflineLicenseSQLiteOpenHelper extends SQLiteOpenHelper {
    public final Context context;

    public OfflineLicenseSQLiteOpenHelper(App app) {
        super(app, "OfflineLicenseDataStore", null, 1);
        // onCreate uses this context to open and then delete the old database.
        this.context = app;
    }

    /**
     * Static and given the database directly, so onCreate can use it on the database being
     * created; calling getWritableDatabase from inside onCreate would be a recursive open.
     */
    public static void internalInsertLicenseKey(SQLiteDatabase database, String mediaKey, String data) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("COLUMN_MEDIA_KEY", mediaKey);
            contentValues.put("COLUMN_DATA", data);
            // update returns the number of rows changed, so 0 means the key is new. For example,
            // setting "k" to "a" inserts a row, and setting it to "b" afterwards overwrites that
            // row.
            if (database.update("TABLE_OFFLINE_LICENSE", contentValues, "COLUMN_MEDIA_KEY = ?", new String[]{mediaKey}) == 0) {
                database.insert("TABLE_OFFLINE_LICENSE", null, contentValues);
            }
        } catch (Throwable e) {
        }
    }

    public final String getOfflineLicenseKey(String mediaKey) {
        String key = "";
        Cursor cursor = null;
        try {
            // Only the first matching row is read.
            cursor = getReadableDatabase().query("TABLE_OFFLINE_LICENSE", null, "COLUMN_MEDIA_KEY = ?", new String[]{mediaKey}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String string = cursor.getString(cursor.getColumnIndex("COLUMN_DATA"));
                if (string != null) {
                    key = string;
                }
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return key;
    }

    public final void setOfflineLicenseKey(String mediaKey, String key) {
        try {
            internalInsertLicenseKey(getWritableDatabase(), mediaKey, key);
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Without a database there is nowhere to create the table or copy into.
        if (database == null) {
            return;
        }
        database.execSQL("CREATE TABLE TABLE_OFFLINE_LICENSE(COLUMN_MEDIA_KEY TEXT, COLUMN_DATA TEXT);");
        // move licenses over from the old DASH video database, then delete it
        Context context = this.context;
        try {
            Cursor cursor = null;
            SQLiteDatabase oldDatabase = null;
            try {
                // openOrCreateDatabase creates an empty file when the old one is missing; the
                // query then throws, the catch absorbs it and the delete below still runs.
                oldDatabase = context.openOrCreateDatabase("hoopla.dash_video", 0, null);
                cursor = oldDatabase.query("DASHLicenseData", null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String mediaKey = cursor.getString(cursor.getColumnIndex("media_key"));
                        // A null key or license ends the whole copy, so rows after it are not
                        // moved.
                        if (mediaKey == null) {
                            break;
                        }
                        String license = cursor.getString(cursor.getColumnIndex("license"));
                        if (license == null) {
                            break;
                        }
                        internalInsertLicenseKey(database, mediaKey, license);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                }
            }
            if (oldDatabase != null) {
                try {
                    oldDatabase.close();
                } catch (Throwable e) {
                }
            }
            // Runs after the cursor and old handle are closed, whether or not every row was
            // copied.
            context.deleteDatabase("hoopla.dash_video");
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
