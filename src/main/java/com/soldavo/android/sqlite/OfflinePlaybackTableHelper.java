/*
 * Queues plays and playback failures in the "Offline" SQLite database until they are sent, and,
 * when opened with databaseId 1, reads a saved download location from a separate database.
 * getAllPlaybacks lists the queued plays, and deletePlaybackItem removes one by matching all of
 * its values. addPlaybackFailure and getPlaybackFailures fill and drain the failure queue.
 * onCreate and onUpgrade branch on databaseId to build or migrate the matching schema. The data
 * methods catch every Throwable, so on errors they return empty, partial or default results
 * instead of throwing.
 */
package com.soldavo.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldavo.android.app.Globals;
import com.soldavo.android.bean.PlaybackRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One helper class for two databases, selected by databaseId, which fixes both the file name and the
 * schema version.
 */
public final class OfflinePlaybackTableHelper extends SQLiteOpenHelper {
    public static OfflinePlaybackTableHelper instance;

    // 1 selects the download location database, any other value the offline playback database
    public final int databaseId;

    public OfflinePlaybackTableHelper(Context app, int databaseId) {
        // databaseId 1 opens the download location database at version 1. Any other id opens
        // "Offline" at version 7, so onUpgrade there only ever sees an oldVersion below 7.
        super(app, databaseId != 1 ? "Offline" : "com.soldavo.InnerStorageUtilDB", null, databaseId != 1 ? 7 : 1);
        // onCreate and onUpgrade read this field, and SQLiteOpenHelper only calls them on the
        // first getReadableDatabase or getWritableDatabase, after the constructor has set it.
        this.databaseId = databaseId;
    }

    /**
     * The offline playback database ("Offline").
     */
    public OfflinePlaybackTableHelper(Context context) {
        // Id 0 is the case that onCreate and onUpgrade handle with the Playbacks and
        // FailedPlayback schema.
        this(context, 0);
    }

    public static final class FailedPlaybackData {
        public Long contentId;
        public String error;
        /**
         * Left null when the stored seg_id was -1.
         */
        public Long segmentId;
    }

    /**
     * Every stored play, in table order. A failed read returns the rows read before it.
     */
    public final List<PlaybackRecord> getAllPlaybacks() {
        List<PlaybackRecord> plays = new ArrayList<>();
        Cursor cursor = null;
        try {
            // With no projection, selection or order, every column of every row is returned in the
            // table's stored order.
            cursor = getReadableDatabase().query("Playbacks", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                PlaybackRecord play = new PlaybackRecord();
                play.setCircId(cursor.getLong(cursor.getColumnIndex("circ_id")));
                play.setContentId(cursor.getLong(cursor.getColumnIndex("con_id")));
                play.setSegmentId(cursor.getLong(cursor.getColumnIndex("seg_id")));
                play.setSource(cursor.getString(cursor.getColumnIndex("source")));
                play.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
                plays.add(play);
            }
        } catch (Throwable e) {
        }
        // The close sits outside the try, so rows gathered before an exception are still returned
        // and the cursor is freed either way.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return plays;
    }

    /**
     * Removes the stored play with these values, once it has been sent.
     */
    public final void deletePlaybackItem(Long circId, Long segmentId, String source, Long timestamp) {
        try {
            // Every row whose four values all match is removed, so identical plays go together. A
            // null Long is bound as the text "null".
            getWritableDatabase().delete("Playbacks", "circ_id=? AND seg_id=? AND source=? AND time=?",
                    new String[]{String.valueOf(circId), String.valueOf(segmentId), source, String.valueOf(timestamp)});
        } catch (Throwable e) {
        }
    }

    /**
     * Stores a playback failure to be sent once online. A segment id of -1 means the failure has
     * no segment.
     */
    public final void addPlaybackFailure(Long contentId, Long segmentId, String error) {
        try {
            // A null id is stored as SQL NULL.
            ContentValues values = new ContentValues();
            values.put("con_id", contentId);
            values.put("seg_id", segmentId);
            values.put("error", error);
            getWritableDatabase().insert("FailedPlayback", null, values);
        } catch (Throwable e) {
        }
    }

    /**
     * The stored playback failures. A segment id of -1 marks a failure without a segment and is
     * left null. With clear set, the table is emptied after the read, even when the read failed.
     */
    public final List<FailedPlaybackData> getPlaybackFailures(boolean clear) {
        List<FailedPlaybackData> failures = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The explicit projection fixes the column order, so the reads below can use indexes
            // 0, 1 and 2.
            cursor = getReadableDatabase().query("FailedPlayback", new String[]{"con_id", "seg_id", "error"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                FailedPlaybackData failure = new FailedPlaybackData();
                failure.contentId = cursor.getLong(0);
                // For example, the row (42, -1, "timeout") gives contentId 42, a null segmentId
                // and error "timeout".
                if (cursor.getInt(1) != -1) {
                    failure.segmentId = cursor.getLong(1);
                }
                failure.error = cursor.getString(2);
                failures.add(failure);
            }
        } catch (Throwable e) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        if (clear) {
            try {
                getWritableDatabase().delete("FailedPlayback", null, null);
            } catch (Throwable e) {
            }
        }
        return failures;
    }

    /**
     * Returns the first row's location, or "" when the table is empty, the value is null or the
     * query fails. The download_location table only exists in the databaseId 1 schema, so on the
     * "Offline" database the query fails and "" comes back.
     */
    public final String getCurrentDownloadLocation() {
        String location = "";
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().query("download_location", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                String string = cursor.getString(cursor.getColumnIndex("location"));
                if (string != null) {
                    location = string;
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
        return location;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Runs once, when the selected database file has no schema yet; SQLiteOpenHelper wraps it
        // in a transaction.
        switch (databaseId) {
            case 0:
                // The ids are kept in text columns and the timestamp in a real column; _id is
                // assigned automatically as the row key.
                database.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)");
                database.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)");
                return;
            // Any id other than 0 gets the download location table.
            default:
                if (database != null) {
                    database.execSQL("CREATE TABLE download_location(location TEXT);");
                }
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only the offline playback schema has upgrade steps; the download location database stays
        // at version 1 and needs none.
        switch (databaseId) {
            case 0:
                // Before version 5 nothing is kept: for example, upgrading from version 3 discards
                // all queued plays and failures and rebuilds both tables empty. Each DROP has its
                // own try, so a missing table doesn't stop the ones after it.
                if (oldVersion < 5) {
                    try {
                        database.execSQL("DROP TABLE FailedDownloads");
                    } catch (Throwable e) {
                    }
                    try {
                        database.execSQL("DROP TABLE FailedPlayback");
                    } catch (Throwable e) {
                    }
                    try {
                        database.execSQL("DROP TABLE Playbacks");
                    } catch (Throwable e) {
                    }
                    // The CREATE statements are outside any try, so if they fail the upgrade
                    // throws and SQLiteOpenHelper's transaction rolls back.
                    database.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)");
                    database.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)");
                } else if (oldVersion == 5) {
                    try {
                        database.execSQL("ALTER TABLE Playbacks RENAME TO temp_Playbacks;");
                    } catch (Throwable e) {
                    }
                    try {
                        database.execSQL("ALTER TABLE FailedPlayback RENAME TO temp_FailedPlayback;");
                    } catch (Throwable e) {
                    }
                    database.execSQL("CREATE TABLE Playbacks(_id integer primary key, circ_id text, con_id text, seg_id text, source text, time real)");
                    database.execSQL("CREATE TABLE FailedPlayback(con_id text, seg_id text, error text)");
                    try {
                        // con_id is not in the old table, so migrated playback rows get
                        // Globals.INVALID_ID as their content id.
                        database.execSQL("INSERT INTO Playbacks (circ_id, seg_id, source, time) SELECT circ_id, seg_id, source, time FROM temp_Playbacks;");
                        // Bound through bindArgs rather than pasted into the SQL text.
                        database.execSQL("UPDATE Playbacks SET con_id = ? WHERE con_id IS NULL;", new Object[]{Globals.INVALID_ID});
                    } catch (Throwable e) {
                    }
                    try {
                        // Failure rows already had all three columns, so they are copied
                        // unchanged.
                        database.execSQL("INSERT INTO FailedPlayback (con_id, seg_id, error) SELECT con_id, seg_id, error FROM temp_FailedPlayback;");
                    } catch (Throwable e) {
                    }
                    try {
                        // The temporary tables are dropped even if a copy above failed, and their
                        // rows go with them.
                        database.execSQL("DROP TABLE temp_Playbacks;");
                    } catch (Throwable e) {
                    }
                    try {
                        database.execSQL("DROP TABLE temp_FailedPlayback;");
                    } catch (Throwable e) {
                    }
                    try {
                        database.execSQL("ALTER TABLE Playbacks ADD COLUMN con_id text DEFAULT '"
                                + Globals.INVALID_ID + "';");
                    } catch (Throwable e) {
                    }
                } else {
                    try {
                        // Version 6 only lacks con_id, so one ALTER adds it and existing rows take
                        // Globals.INVALID_ID as the column default.
                        if (oldVersion == 6) {
                            database.execSQL("ALTER TABLE Playbacks ADD COLUMN con_id text DEFAULT '"
                                    + Globals.INVALID_ID + "';");
                        }
                    } catch (Throwable e) {
                    }
                }
                return;
            default:
                return;
        }
    }
}
