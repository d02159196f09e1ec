/*
 * SQLite helper that makes a LeanbackRendezvousToken table with one text column, token; its close
 * comes from SQLiteOpenHelper and fulfils the data service.
 */
package com.soldavo.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LeanbackRendezvousTokenTableHelper extends SQLiteOpenHelper implements LeanbackRendezvousTokenDataService {
    public static LeanbackRendezvousTokenTableHelper instance;

    public final void onCreate(SQLiteDatabase database) {
        if (database != null) {
            try {
                // A failure is swallowed, leaving the database without the table rather than
                // raising.
                database.execSQL("CREATE TABLE LeanbackRendezvousToken(token TEXT);");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Empty, so a version change keeps the existing schema and rows.
     */
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public LeanbackRendezvousTokenTableHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }
}
