package com.soldavo.android.webservices.kmm;

import android.database.sqlite.SQLiteDatabase;

import com.soldavo.android.app.App;

import okio.Utf8;

public final class AndroidKmmDatabaseDelegate {
    public final SQLiteDatabase db;

    public AndroidKmmDatabaseDelegate(App app) {
        // Mode 0 is MODE_PRIVATE. The database is created if it is absent, and it is opened on the
        // constructing thread.
        SQLiteDatabase openOrCreateDatabase = app.openOrCreateDatabase("KMM_DB", 0, (SQLiteDatabase.CursorFactory) null);
        Utf8.checkNotNullExpressionValue("context.openOrCreateData…ntext.MODE_PRIVATE, null)", openOrCreateDatabase);
        this.db = openOrCreateDatabase;
    }
}
