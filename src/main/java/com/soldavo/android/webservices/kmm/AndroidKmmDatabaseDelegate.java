/*
 * Opens or creates the private SQLite database named KMM_DB at construction and keeps that handle
 * for the delegate's lifetime.
 */
package com.soldavo.android.webservices.kmm;

import android.database.sqlite.SQLiteDatabase;

import com.soldavo.android.app.App;


public final class AndroidKmmDatabaseDelegate {
    public final SQLiteDatabase db;

    public AndroidKmmDatabaseDelegate(App app) {
        SQLiteDatabase openOrCreateDatabase = app.openOrCreateDatabase("KMM_DB", 0, (SQLiteDatabase.CursorFactory) null);
        this.db = openOrCreateDatabase;
    }
}
