/*
 * Stores per-content download state in a SQLite database of six two-column tables keyed by a
 * contentId text column. The two getters query a status table for a content id and map the first
 * row's text to an enum. They fall back to NONE when there is no row, when the lookup fails, or
 * when the mapping gives null. The update methods upsert: they try an UPDATE on matching rows and
 * INSERT only if none changed. Every database error is swallowed, so callers never see an
 * exception.
 */
package o.com.soldavo.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldavo.android.download.DownloadStatus;
import com.soldavo.android.download.RenewStatus;

public final class DownloadSQLiteHelper extends SQLiteOpenHelper implements DownloadSQLManager {
    public static DownloadSQLiteHelper instance;

    public DownloadSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized on this helper, unlike getRenewStatus, which reads the same database without
     * the lock.
     */
    public final synchronized DownloadStatus getDownloadStatus(Long contentId) {
        DownloadStatus downloadStatus = null;
        Cursor cursor = null;
        try {
            // Only the first matching row is read. The schema allows several rows per contentId,
            // and any extra rows are ignored. A null contentId throws here, and the catch turns
            // that into NONE.
            cursor = getReadableDatabase().query("DownloadStatus", new String[]{"status"}, "contentId = ?", new String[]{contentId.toString()}, null, null, null);
            if (cursor.moveToFirst()) {
                downloadStatus = DownloadStatus.fromString(cursor.getString(0));
            }
        } catch (Throwable unused) {
        }
        // Closing sits after the catch so the cursor is released even when reading it failed.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable unused) {
            }
        }
        return downloadStatus == null ? DownloadStatus.NONE : downloadStatus;
    }

    public final RenewStatus getRenewStatus(Long contentId) {
        // Starting from NONE covers the no-row case; the final check also covers fromString
        // returning null.
        RenewStatus renewStatus = RenewStatus.NONE;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("RenewStatus", new String[]{"status"}, "contentId = ?", new String[]{contentId.toString()}, null, null, null);
            if (cursor.moveToFirst()) {
                renewStatus = RenewStatus.fromString(cursor.getString(0));
            }
        } catch (Throwable unused) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable unused) {
            }
        }
        return renewStatus == null ? RenewStatus.NONE : renewStatus;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        // A fresh install gets all six tables at once; these statements must match the tables that
        // onUpgrade adds for older versions.
        db.execSQL("CREATE TABLE DownloadData (contentId TEXT, downloadId TEXT);");
        db.execSQL("CREATE TABLE DownloadLocation (contentId TEXT, downloadLocation TEXT);");
        db.execSQL("CREATE TABLE DownloadStatus (contentId TEXT, status TEXT);");
        db.execSQL("CREATE TABLE ProcessingProgress (contentId TEXT, progress INTEGER);");
        db.execSQL("CREATE TABLE DownloadProgress (contentId TEXT, progress INTEGER);");
        db.execSQL("CREATE TABLE RenewStatus (contentId TEXT, status TEXT);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 lacked both DownloadProgress and RenewStatus. Any other older version gets
        // only RenewStatus, on the assumption that it already has DownloadProgress.
        if (oldVersion == 1) {
            db.execSQL("CREATE TABLE DownloadProgress (contentId TEXT, progress INTEGER);");
            db.execSQL("CREATE TABLE RenewStatus (contentId TEXT, status TEXT);");
        } else {
            db.execSQL("CREATE TABLE RenewStatus (contentId TEXT, status TEXT);");
        }
    }

    /**
     * Upsert: progress is first written to any matching rows. If the update count is 0, contentId
     * is added and a new row is inserted. Example: the first call for id 7 updates 0 rows and
     * inserts (7, progress); later calls for id 7 update that row.
     */
    public final void updateProcessingProgress(Long contentId, int progress) {
        try {
            ContentValues contentValues = new ContentValues();
            SQLiteDatabase writableDatabase = getWritableDatabase();
            contentValues.put("progress", Integer.valueOf(progress));
            if (writableDatabase.update("ProcessingProgress", contentValues, "contentId = ?", new String[]{contentId.toString()}) <= 0) {
                // contentId is added only for the insert; the update already matches it through
                // the where clause.
                contentValues.put("contentId", contentId);
                writableDatabase.insert("ProcessingProgress", null, contentValues);
            }
        } catch (Throwable unused) {
        }
    }

    public final void updateRenewStatus(Long contentId, RenewStatus renewStatus) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // Stores the enum constant's name; getRenewStatus reads it back through
            // RenewStatus.fromString.
            contentValues.put("status", renewStatus.name());
            if (writableDatabase.update("RenewStatus", contentValues, "contentId = ?", new String[]{contentId.toString()}) <= 0) {
                contentValues.put("contentId", contentId);
                writableDatabase.insert("RenewStatus", null, contentValues);
            }
        } catch (Throwable unused) {
        }
    }
}
