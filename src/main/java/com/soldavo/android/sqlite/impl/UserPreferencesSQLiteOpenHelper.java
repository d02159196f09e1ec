/*
 * Stores one row of user preferences in a SQLite table at schema version 8 and serves it through
 * the UserPreferencesDataStore getters and setters. onCreate builds the original five-column table
 * and then replays every upgrade step in order, so fresh and upgraded databases reach the same
 * columns. onUpgrade runs only the steps newer than the stored version, plus the version-8 column
 * check on every upgrade. The version-2 step inserts the row, and every later default and setter
 * updates all rows with no WHERE clause, so they act on that row. Readers take the first row and
 * fall back to fixed defaults when it is missing or a read fails.
 */
package com.soldavo.android.sqlite.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.soldavo.android.app.App;
import com.soldavo.android.audio.AudiobookBookmarkSortType;
import com.soldavo.android.bean.graphql.AvailabilityType;
import com.soldavo.android.sqlite.UserPreferencesDataStore;

public final class UserPreferencesSQLiteOpenHelper extends SQLiteOpenHelper implements UserPreferencesDataStore {

    public static UserPreferencesSQLiteOpenHelper instance;

    private static final String Table_Name = "user_preferences";
    private static final String Column_Name_Push_Notifications_Enabled = "push_notifications";
    private static final String Column_Name_Email_Notifications_Enabled = "email_notifications";
    private static final String Column_Name_Wifi_Only_Downloads_Enabled = "wifi_downloads";
    private static final String Column_Name_Kids_Mode_Enabled = "kids_mode";
    private static final String Column_Name_Hide_History = "hide_history";
    private static final String Column_Name_PlaybackSpeed = "audiobook_playback_speed";
    /**
     * Added with no default; its value comes from the row that upgradeToDbVersion2 inserts right
     * after this ALTER.
     */
    private static final String Column_Add_PlaybackSpeed = "ALTER TABLE user_preferences ADD COLUMN audiobook_playback_speed REAL;";
    private static final String Column_Name_PPU_Enabled = "ppu_enabled";
    private static final String Column_Name_EST_Enabled = "est_enabled";
    private static final String Column_Name_Holds_Enabled = "holds_enabled";
    private static final String Column_Name_Requests_Enabled = "requests_enabled";
    private static final String Column_Name_Auto_Borrows_Enabled = "auto_borrows_enabled";
    private static final String Column_Name_Hold_Emails_Enabled = "hold_emails_enabled";
    private static final String Column_Name_Hold_Push_Notifications_Enabled = "hold_push_notifications_enabled";
    private static final String Column_Name_Ab_Player_Chapter_Mode = "ab_player_chapter_mode";
    private static final String Column_Name_Ab_Player_Playback_Speed_Is_Preset = "ab_player_playback_speed_is_preset";
    private static final String Column_Name_Ab_Bookmark_Sort_Type = "ab_bookmark_sort_type";
    private static final String Column_Name_App_Theme_Mode = "COLUMN_APP_THEME_MODE";
    private static final String Column_Name_Default_Availability_Filter = "COLUMN_DEFAULT_AVAILABILITY";
    private static final String Column_Name_Kids_Mode_Pin = "COLUMN_KIDS_MODE_PIN";
    private static final String Column_Add_Kids_Mode_PIN = "ALTER TABLE user_preferences ADD COLUMN COLUMN_KIDS_MODE_PIN TEXT;";

    public UserPreferencesSQLiteOpenHelper(App context) {
        // Version 8 is the target schema; onCreate and onUpgrade must both reach it, which is why
        // each new step appears in both.
        super(context, "com.soldavo.UserPreferences", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // Only the base schema is created here; no row exists until upgradeToDbVersion2 inserts
        // one.
        db.execSQL("CREATE TABLE " + Table_Name + " (" +
                Column_Name_Push_Notifications_Enabled + " INTEGER, " +
                Column_Name_Email_Notifications_Enabled + " INTEGER, " +
                Column_Name_Wifi_Only_Downloads_Enabled + " INTEGER, " +
                Column_Name_Kids_Mode_Enabled + " INTEGER, " +
                Column_Name_Hide_History + " INTEGER);");
        // Order matters: upgradeToDbVersion2 inserts the row, and the later steps write their
        // defaults with UPDATE, which would change nothing if no row existed yet.
        upgradeToDbVersion2(db);
        upgradeToDbVersion3(db);
        upgradeToDbVersion4(db);
        upgradeToDbVersion5(db);
        upgradeToDbVersion6(db);
        // Version-7 step, written inline here and in onUpgrade; it sets the PIN to empty text on
        // the existing row, so getKidsModePin finds "" rather than NULL.
        try {
            db.execSQL(Column_Add_Kids_Mode_PIN);
            ContentValues cv = new ContentValues();
            cv.put(Column_Name_Kids_Mode_Pin, "");
            db.update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
        // On a fresh database the availability column already exists by now, so this check finds
        // it and changes nothing.
        upgradeToDbVersion8(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }

        // The checks are cumulative. For example, oldVersion 3 fails the first two tests and runs
        // the steps for 4, 5, 6 and 7, then the unconditional version-8 check.
        if (oldVersion < 2) {
            upgradeToDbVersion2(db);
        }
        if (oldVersion < 3) {
            upgradeToDbVersion3(db);
        }
        if (oldVersion < 4) {
            upgradeToDbVersion4(db);
        }
        if (oldVersion < 5) {
            upgradeToDbVersion5(db);
        }
        if (oldVersion < 6) {
            upgradeToDbVersion6(db);
        }
        if (oldVersion < 7) {
            try {
                db.execSQL(Column_Add_Kids_Mode_PIN);
                ContentValues cv = new ContentValues();
                cv.put(Column_Name_Kids_Mode_Pin, "");
                db.update(Table_Name, cv, null, null);
            } catch (Throwable ignore) {}
        }
        // Runs on every upgrade regardless of oldVersion and re-adds the availability column only
        // if it is absent.
        upgradeToDbVersion8(db);
    }

    /**
     * Copies the playback speed from shared preferences, defaulting to 1.0, into a newly inserted
     * row. This insert is the only place a row is created. If the ALTER throws, for example
     * because the column already exists, the insert is skipped as well.
     */
    public void upgradeToDbVersion2(SQLiteDatabase db) {
        try {
            db.execSQL(Column_Add_PlaybackSpeed);
            float playbackSpeed = App.instance.getSharedPreferences("hoopla.preferences.app_links", Context.MODE_PRIVATE)
                    .getFloat("app_playback.PLAYBACK_SPEED_KEY", 1.0F);
            ContentValues cv = new ContentValues();
            cv.put(Column_Name_PlaybackSpeed, playbackSpeed);
            db.insert(Table_Name, null, cv);
        } catch (Throwable ignore) {}
    }

    /**
     * All seven ALTERs and the defaults share one try block, so if any ALTER throws, the remaining
     * columns are not added and no 0 defaults are written for this step.
     */
    public static void upgradeToDbVersion3(SQLiteDatabase db) {
        try {
            String sql;

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_PPU_Enabled + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_EST_Enabled + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Holds_Enabled + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Requests_Enabled + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Auto_Borrows_Enabled + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Hold_Emails_Enabled + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Hold_Push_Notifications_Enabled + " INTEGER;";
            db.execSQL(sql);

            ContentValues cv = new ContentValues();
            cv.put(Column_Name_PPU_Enabled, 0);
            cv.put(Column_Name_EST_Enabled, 0);
            cv.put(Column_Name_Holds_Enabled, 0);
            cv.put(Column_Name_Requests_Enabled, 0);
            cv.put(Column_Name_Auto_Borrows_Enabled, 0);
            cv.put(Column_Name_Hold_Emails_Enabled, 0);
            cv.put(Column_Name_Hold_Push_Notifications_Enabled, 0);
            db.update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
    }

    public static void upgradeToDbVersion4(SQLiteDatabase db) {
        try {
            String sql;
            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Ab_Player_Chapter_Mode + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Ab_Player_Playback_Speed_Is_Preset + " INTEGER;";
            db.execSQL(sql);

            sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Ab_Bookmark_Sort_Type + " TEXT;";
            db.execSQL(sql);

            ContentValues cv = new ContentValues();
            // Chapter mode and the preset flag default to 1, which
            // internalGetBooleanValueForColumn reads as true. The sort type is stored by enum name
            // so getAudiobookBookmarkSortType can map it back with valueOf.
            cv.put(Column_Name_Ab_Player_Chapter_Mode, 1);
            cv.put(Column_Name_Ab_Player_Playback_Speed_Is_Preset, 1);
            cv.put(Column_Name_Ab_Bookmark_Sort_Type, AudiobookBookmarkSortType.RECENT.name());
            db.update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
    }

    public static void upgradeToDbVersion5(SQLiteDatabase db) {
        try {
            String sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_App_Theme_Mode + " TEXT;";
            db.execSQL(sql);

            ContentValues cv = new ContentValues();
            // Follows the system night mode by default, but on API levels below 29 starts with
            // night mode off. The int constant is written into a TEXT column.
            int defaultTheme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            if (Build.VERSION.SDK_INT < 29) {
                defaultTheme = AppCompatDelegate.MODE_NIGHT_NO;
            }
            cv.put(Column_Name_App_Theme_Mode, defaultTheme);
            db.update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
    }

    public static void upgradeToDbVersion6(SQLiteDatabase db) {
        try {
            String sql = "ALTER TABLE " + Table_Name + " ADD COLUMN " + Column_Name_Default_Availability_Filter + " TEXT;";
            db.execSQL(sql);

            ContentValues cv = new ContentValues();
            // Stored by enum name and read back with valueOf in getDefaultAvailabilityFilter.
            cv.put(Column_Name_Default_Availability_Filter, AvailabilityType.ALL_TITLES.name());
            db.update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
    }

    // Adds the default availability column again when the table does not have it.
    public static void upgradeToDbVersion8(SQLiteDatabase db) {
        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM pragma_table_info('user_preferences') WHERE name='COLUMN_DEFAULT_AVAILABILITY'", null);

            boolean isInvalid = false;

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // The result column is looked up by the literal heading COUNT(*), which is the
                    // name SQLite gives an unaliased count.
                    int columnIndex = cursor.getColumnIndex("COUNT(*)");
                    isInvalid = cursor.getInt(columnIndex) == 0;
                }
            } catch (Throwable ignore) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignore) {}
                }
            }

            // If the query fails, the flag stays false and nothing is added. Otherwise the step
            // reuses upgradeToDbVersion6, which adds the column and sets ALL_TITLES on every row.
            if (isInvalid) {
                upgradeToDbVersion6(db);
            }
        } catch (Throwable ignore) {}
    }

    @Override
    public boolean isKidsModeEnabled() {
        // Each flag getter shares this lookup, which queries the table on every call; no value is
        // cached.
        return internalGetBooleanValueForColumn(Column_Name_Kids_Mode_Enabled);
    }

    @Override
    public boolean isWifiOnlyDownloadsEnabled() {
        return internalGetBooleanValueForColumn(Column_Name_Wifi_Only_Downloads_Enabled);
    }

    @Override
    public boolean getPpuEnabled() {
        return internalGetBooleanValueForColumn(Column_Name_PPU_Enabled);
    }

    @Override
    public boolean getEstEnabled() {
        return internalGetBooleanValueForColumn(Column_Name_EST_Enabled);
    }

    @Override
    public boolean getRequestsEnabled() {
        return internalGetBooleanValueForColumn(Column_Name_Requests_Enabled);
    }

    /**
     * Reads the first row and returns true only for a stored 1. Any other value, a missing row or
     * any read error gives false.
     */
    public boolean internalGetBooleanValueForColumn(String columnName) {
        boolean value = false;

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(Table_Name, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(columnName);
                if (cursor.getInt(columnIndex) == 1) {
                    value = true;
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {}
            }
        }

        return value;
    }

    /**
     * Writes 1 or 0 to every row; when the table has no row, the update changes nothing and no
     * error is raised.
     */
    public void internalSetBooleanValueForColumn(String columnName, boolean value) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(columnName, value ? 1 : 0);
            getWritableDatabase().update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
    }

    @Override
    public float getAudiobookPlaybackSpeed() {
        // Returned as is when there is no row or the read fails; a stored value is returned
        // without range checks.
        float playbackSpeed = 1.0F;

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(Table_Name, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(Column_Name_PlaybackSpeed);
                playbackSpeed = cursor.getFloat(columnIndex);
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {}
            }
        }

        return playbackSpeed;
    }

    /**
     * Updates the row with no WHERE clause, like internalSetBooleanValueForColumn.
     */
    @Override
    public void setAudiobookPlaybackSpeed(float playbackSpeed) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(Column_Name_PlaybackSpeed, playbackSpeed);
            getWritableDatabase().update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
    }

    @Override
    public void setKidsModePin(String pin) {
        try {
            ContentValues cv = new ContentValues();
            // The PIN is written without any format check. A null pin is stored as NULL, which
            // getKidsModePin later reads back as empty text.
            cv.put(Column_Name_Kids_Mode_Pin, pin);
            getWritableDatabase().update(Table_Name, cv, null, null);
        } catch (Throwable ignore) {}
    }

    @Override
    public AudiobookBookmarkSortType getAudiobookBookmarkSortType() {
        AudiobookBookmarkSortType sortType = AudiobookBookmarkSortType.RECENT;

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(Table_Name, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // A null or unknown name makes valueOf throw, and the inner catch turns that into
                // RECENT.
                String enumName = cursor.getString(cursor.getColumnIndex(Column_Name_Ab_Bookmark_Sort_Type));
                try {
                    sortType = AudiobookBookmarkSortType.valueOf(enumName);
                } catch (Throwable ignore) {
                    sortType = AudiobookBookmarkSortType.RECENT;
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {}
            }
        }

        return sortType;
    }

    @Override
    public AvailabilityType getDefaultAvailabilityFilter() {
        AvailabilityType availabilityType = AvailabilityType.ALL_TITLES;

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(Table_Name, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is missing, and valueOf throws on a
                // null or unknown name. Either way the assignment is skipped and ALL_TITLES is
                // returned.
                String enumName = cursor.getString(cursor.getColumnIndexOrThrow(Column_Name_Default_Availability_Filter));
                availabilityType = AvailabilityType.valueOf(enumName);
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {}
            }
        }

        return availabilityType;
    }

    @Override
    public String getKidsModePin() {
        String kidsModePin = "";

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(Table_Name, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // A NULL column value leaves the empty-text default in place.
                String pin = cursor.getString(cursor.getColumnIndexOrThrow(Column_Name_Kids_Mode_Pin));
                if (pin != null) {
                    kidsModePin = pin;
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {}
            }
        }

        return kidsModePin;
    }
}
