/*
 * Reads the saved last-played audio state from a one-table SQLite database, where it is kept as
 * JSON text and turned back into a LastPlayedAudioInfo with Gson. Only the first row's info column
 * is read; the state column is not read here. The result is null when the table is empty, the
 * stored text is null or any step throws.
 */
package com.soldavo.android.sqlite.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldavo.android.app.App;
import com.soldavo.android.audio.LastPlayedAudioInfo;
import com.soldavo.android.util.JsonUtil;

public final class LastPlayedAudioSQLiteOpenHelper extends SQLiteOpenHelper {
    public final JsonUtil jsonUtil;

    public LastPlayedAudioSQLiteOpenHelper(App app) {
        super(app, "com.soldavo.LastPlayedAudioDataStore", null, 1);
        // Supplies the Gson instance used to parse the stored JSON.
        this.jsonUtil = new JsonUtil();
    }

    public final LastPlayedAudioInfo getLastPlayedAudioInfo() {
        LastPlayedAudioInfo info = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("last_played_audio", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow makes a missing column throw; the catch below turns that
                // into a null result.
                String string = cursor.getString(cursor.getColumnIndexOrThrow("column_last_played_audio_info"));
                // Gson returns null for null input, and malformed JSON throws into the catch, so
                // either way the caller receives null.
                info = jsonUtil.gson.fromJson(string, LastPlayedAudioInfo.class);
            }
        } catch (Throwable e) {
        }
        // Closed outside the try so a parse failure still releases the cursor.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return info;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        if (database != null) {
            database.execSQL("CREATE TABLE last_played_audio (column_last_played_audio_info TEXT, column_last_played_state TEXT); ");
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
