/*
 * Keeps one signed-in user record in a one-table SQLite database at schema version 2. When the
 * database is first created, onCreate builds the table, and importData moves the user and active
 * patron out of two older databases, deleting them afterwards. It then hands the merged record to
 * internalStoreUser, which clears the table before inserting, so the table is meant to hold one
 * row. getUser reads the first row through toHooplaUser. Every database step swallows its errors,
 * so a failure leaves empty strings, -1 ids or an empty User rather than an exception.
 */
package com.soldavo.android.sqlite.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldavo.android.app.App;
import com.soldavo.android.bean.v4.User;

public final class UserSQLiteOpenHelper extends SQLiteOpenHelper {

    public static UserSQLiteOpenHelper instance;

    /**
     * These names are also spelled out literally in Create_Table and
     * Add_Column_Library_Country_ID, so renaming a column means changing those SQL strings as
     * well.
     */
    private static final String Table_Name = "user";
    private static final String Column_Name_User_Id = "COLUMN_USER_ID";
    private static final String Column_Name_Email = "COLUMN_EMAIL";
    private static final String Column_Name_Auth_Token = "COLUMN_AUTH_TOKEN";
    private static final String Column_Name_Patron_Id = "COLUMN_PATRON_ID";
    private static final String Column_Name_Library_Id = "COLUMN_LIBRARY_ID";
    private static final String Column_Name_Library_Name = "COLUMN_LIBRARY_NAME";
    private static final String Column_Name_Library_Card = "COLUMN_LIBRARY_CARD";
    private static final String Column_Name_Library_Country_ID = "COLUMN_LIBRARY_COUNTRY_ID";
    private static final String Column_Name_Is_Provisional = "COLUMN_IS_PROVISIONAL";
    private static final String Create_Table = "CREATE TABLE user(COLUMN_USER_ID TEXT, COLUMN_EMAIL TEXT, COLUMN_AUTH_TOKEN TEXT, COLUMN_PATRON_ID TEXT, COLUMN_LIBRARY_ID TEXT, COLUMN_LIBRARY_NAME TEXT, COLUMN_LIBRARY_CARD TEXT, COLUMN_LIBRARY_COUNTRY_ID TEXT, COLUMN_IS_PROVISIONAL INTEGER);";
    /**
     * Used only when upgrading from version 1; rows that existed then get the text '-1' as country
     * id, which toHooplaUser reads back with getLong as -1.
     */
    private static final String Add_Column_Library_Country_ID = "ALTER TABLE user ADD COLUMN COLUMN_LIBRARY_COUNTRY_ID TEXT DEFAULT '-1';";

    public UserSQLiteOpenHelper(App context) {
        // SQLiteOpenHelper calls onUpgrade when the stored version is below this 2, so raising it
        // needs a matching step in onUpgrade.
        super(context, "com.soldavo.android:hoopla-user", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The created table already has the country id column, so a fresh database never needs
            // the ALTER from onUpgrade. Import runs only here, on first creation, and any failure
            // in either call is dropped silently, which can leave the table empty.
            db.execSQL(Create_Table);
            importData(db);
        } catch (Throwable ignore) {}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }

        // A failed ALTER, for example when the column already exists, is ignored and the stored
        // version still advances to 2.
        if (oldVersion < 2) {
            try {
                db.execSQL(Add_Column_Library_Country_ID);
            } catch (Throwable ignore) {}
        }
    }

    // Copies the user and active patron from the legacy databases, then deletes those databases.
    public static void importData(SQLiteDatabase db) {
        // These defaults reach the stored User whenever a legacy value is missing: empty text and
        // -1 ids.
        String userId = "";
        String email = "";
        String authToken = "";
        long patronId = -1;
        long libraryId = -1;
        String libraryName = "";
        String libraryCard = "";
        boolean isProvisionalPatron = false;

        Cursor cursor = null;
        SQLiteDatabase userDb = null;
        try {
            userDb = App.instance.openOrCreateDatabase("com.soldavo.user_db", Context.MODE_PRIVATE, null);
            cursor = userDb.query("user", null, null, null, null, null, null);
            // Only the first row is read. Each field is read only after the previous one was
            // non-null, so a null id leaves email and token empty too, and a null email leaves the
            // token empty.
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("id"));
                if (value != null) {
                    userId = value;
                    value = cursor.getString(cursor.getColumnIndex("email"));
                    if (value != null) {
                        email = value;
                        value = cursor.getString(cursor.getColumnIndex("auth_token"));
                        if (value != null) {
                            authToken = value;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {}
            }
            if (userDb != null) {
                try {
                    userDb.close();
                } catch (Throwable ignore) {}
            }
            // This sits in finally, so the legacy database is deleted even when reading it failed
            // and its values were not kept.
            try {
                App.instance.deleteDatabase("com.soldavo.user_db");
            } catch (Throwable ignore) {}
        }

        try {
            cursor = null;
            SQLiteDatabase patronDb = null;
            try {
                patronDb = App.instance.openOrCreateDatabase("com.soldavo.patron_db", Context.MODE_PRIVATE, null);
                // Selects patron rows whose active column equals 1 and uses only the first of
                // them.
                cursor = patronDb.query("Patron", null, "active == ?", new String[]{"1"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The two ids are taken without null checks. The library name gates reading
                    // the card, and the card gates the provisional flag, which is true only for
                    // the value 1.
                    patronId = cursor.getLong(cursor.getColumnIndex("id"));
                    libraryId = cursor.getLong(cursor.getColumnIndex("library_id"));
                    String value = cursor.getString(cursor.getColumnIndex("library_name"));
                    if (value != null) {
                        libraryName = value;
                        value = cursor.getString(cursor.getColumnIndex("library_card"));
                        if (value != null) {
                            libraryCard = value;
                            int provisional = cursor.getInt(cursor.getColumnIndex("provisional"));
                            if (provisional == 1) {
                                isProvisionalPatron = true;
                            }
                        }
                    }
                }
            } catch (Throwable ignore) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignore) {}
                }
                if (patronDb != null) {
                    try {
                        patronDb.close();
                    } catch (Throwable ignore) {}
                }
                try {
                    App.instance.deleteDatabase("com.soldavo.patron_db");
                } catch (Throwable ignore) {}
            }
        } catch (Throwable ignore) {}

        try {
            // The record is built and stored even if both legacy reads failed, giving a row of
            // defaults.
            User user = new User(userId, email, authToken, patronId, libraryId, libraryName, libraryCard, isProvisionalPatron, 128);
            internalStoreUser(db, user);
        } catch (Throwable ignore) {}
    }

    /**
     * Replaces the table's contents with one row built from user. The delete and the insert sit in
     * separate try blocks, so the insert is still attempted if the delete throws. A null user
     * makes the insert step throw and be ignored after the table was already cleared. db must be
     * writable.
     */
    public static void internalStoreUser(SQLiteDatabase db, User user) {
        try {
            db.delete(Table_Name, null, null);
        } catch (Throwable ignore) {}

        try {
            ContentValues cv = new ContentValues();
            cv.put(Column_Name_User_Id, user.userId);
            cv.put(Column_Name_Email, user.email);
            cv.put(Column_Name_Auth_Token, user.authToken);
            cv.put(Column_Name_Patron_Id, user.patronId);
            cv.put(Column_Name_Library_Id, user.libraryId);
            cv.put(Column_Name_Library_Name, user.libraryName);
            cv.put(Column_Name_Library_Card, user.libraryCard);
            cv.put(Column_Name_Library_Country_ID, user.libraryCountryId);
            // Stored as 1 or 0; toHooplaUser treats only 1 as true.
            cv.put(Column_Name_Is_Provisional, user.isProvisionalPatron ? 1 : 0);
            db.insert(Table_Name, null, cv);
        } catch (Throwable ignore) {}
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it, as getUser does with
     * moveToFirst. Any exception while reading the columns yields an empty User.
     */
    public static User toHooplaUser(Cursor cursor) {
        User user;
        try {
            String userId = cursor.getString(cursor.getColumnIndex(Column_Name_User_Id));
            String email = cursor.getString(cursor.getColumnIndex(Column_Name_Email));
            String authToken = cursor.getString(cursor.getColumnIndex(Column_Name_Auth_Token));
            long patronId = cursor.getLong(cursor.getColumnIndex(Column_Name_Patron_Id));
            long libraryId = cursor.getLong(cursor.getColumnIndex(Column_Name_Library_Id));
            String libraryName = cursor.getString(cursor.getColumnIndex(Column_Name_Library_Name));
            String libraryCard = cursor.getString(cursor.getColumnIndex(Column_Name_Library_Card));
            long libraryCountryId = cursor.getLong(cursor.getColumnIndex(Column_Name_Library_Country_ID));
            int isProvisionalInt = cursor.getInt(cursor.getColumnIndex(Column_Name_Is_Provisional));
            boolean isProvisional = isProvisionalInt == 1;
            // A missing text value yields an empty user
            if (userId == null || email == null || authToken == null || libraryName == null || libraryCard == null) {
                user = new User();
            } else {
                user = new User(userId, email, authToken, patronId, libraryId, libraryName, libraryCard, libraryCountryId, isProvisional);
            }
        } catch (Throwable t) {
            user = new User();
        }

        return user;
    }

    /**
     * getReadableDatabase opens the database on first use, which is when onCreate or onUpgrade
     * runs. The result is an empty User when the table has no row, the read fails or a text field
     * is null; it is never null.
     */
    public User getUser() {
        User user = new User();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(Table_Name, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                user = toHooplaUser(cursor);
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {}
            }
        }

        return user;
    }
}
