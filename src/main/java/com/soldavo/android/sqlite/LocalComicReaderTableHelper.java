/*
 * Stores a comic reader's last viewed page for each content id in a local SQLite database with two
 * tables: Location, and OfflineModifiedLocation, which adds a deleted column. Both store methods
 * build a label from the content id and upsert on it, so one content id maps to one row per table.
 * Reads come only from Location, and purgeData empties both tables. Each call opens and closes its
 * own database handle and catches every failure, so callers only ever see a null or false result.
 */
package com.soldavo.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldavo.android.bean.Comic;
import com.soldavo.android.hls.ComicDataService;

public class LocalComicReaderTableHelper extends SQLiteOpenHelper implements ComicDataService
{
    private static final String TAG = LocalComicReaderTableHelper.class.getName();

    public LocalComicReaderTableHelper(Context context)
    {
        // Database file name and schema version 1; SQLiteOpenHelper runs onCreate only when the
        // file does not exist yet.
        super(context, "hoopla.ComicReader", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Column order matters: getLastLocation reads by position, with timestamp at index 0 and
        // page at index 2.
        sqLiteDatabase.execSQL("create table Location (timestamp integer, contentid text, page integer, label text);");
        sqLiteDatabase.execSQL("create table OfflineModifiedLocation (timestamp integer, contentid text, page integer, label text, deleted integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }

    @Override
    public final void storeLastLocation(String contentId, Comic.Location location)
    {
        // For content id 42 the key is comic_reader.lastlocation.42; the other methods build the
        // same string, so a stored row is found again through its label column.
        String key = "comic_reader.lastlocation." + contentId;
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", Integer.valueOf(location.getTimestamp()));
        contentValues.put("contentid", contentId);
        contentValues.put("page", Integer.valueOf(location.getPage()));
        contentValues.put("label", key);

        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = this.getWritableDatabase();
            // update returns the number of rows changed: on the first save for a content id it is
            // 0 and a row is inserted, and on later saves the existing row is overwritten in
            // place.
            if (sqLiteDatabase.update("Location", contentValues, "label = ?", new String[]{key}) <= 0)
            {
                sqLiteDatabase.insert("Location", null, contentValues);
            }
        }
        catch (Throwable e)
        {
            // Any failure, including one from getWritableDatabase, is swallowed; the method
            // returns normally and nothing is stored.
            Log.getStackTraceString(e);
        }
        finally
        {
            if (sqLiteDatabase != null)
            {
                try
                {
                    // Runs whether or not the write succeeded; sqLiteDatabase is still null if
                    // opening failed, which the check above covers.
                    sqLiteDatabase.close();
                }
                catch (Throwable e)
                {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    @Override
    public final void storeLastLocationOffline(String contentId, Comic.Location location)
    {
        String key = "comic_reader.lastlocation." + contentId;
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", Integer.valueOf(location.getTimestamp()));
        contentValues.put("contentid", contentId);
        contentValues.put("label", key);
        contentValues.put("page", Integer.valueOf(location.getPage()));
        // deleted is written as 0 on every store, so re-saving a location resets any earlier value
        // in that row.
        contentValues.put("deleted", Integer.valueOf(0));

        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = this.getWritableDatabase();
            // Same upsert, but against OfflineModifiedLocation; the Location row for this content
            // id is left unchanged.
            if (sqLiteDatabase.update("OfflineModifiedLocation", contentValues, "label = ?", new String[]{key}) <= 0)
            {
                sqLiteDatabase.insert("OfflineModifiedLocation", null, contentValues);
            }
        }
        catch (Throwable e)
        {
            Log.getStackTraceString(e);
        }
        finally
        {
            if (sqLiteDatabase != null)
            {
                try
                {
                    sqLiteDatabase.close();
                }
                catch (Throwable e)
                {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    @Override
    public final Comic.Location getLastLocation(String contentId)
    {
        String key = "comic_reader.lastlocation." + contentId;

        // Stays null both when no row has this label and when any step throws, so a null return
        // covers both cases.
        Comic.Location location = null;

        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = this.getReadableDatabase();
            // A null column list returns every column in table order, which the index-based reads
            // below rely on.
            cursor = sqLiteDatabase.query("Location", null, "label = ?", new String[]{key}, null, null, null);
            if (cursor.moveToFirst())
            {
                location = new Comic.Location();

                location.setContentId(contentId);
                location.setTimestamp(cursor.getInt(0));
                location.setPage(cursor.getInt(2));
            }
        }
        catch (Throwable e)
        {
            Log.getStackTraceString(e);
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Throwable e)
                {
                    Log.getStackTraceString(e);
                }
            }

            if (sqLiteDatabase != null)
            {
                try
                {
                    sqLiteDatabase.close();
                }
                catch (Throwable e)
                {
                    Log.getStackTraceString(e);
                }
            }
        }

        return location;
    }

    @Override
    public final boolean purgeData()
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.delete("Location", null, null);
            sqLiteDatabase.delete("OfflineModifiedLocation", null, null);

            // The finally block closes the database before true reaches the caller; true means
            // both deletes ran without throwing.
            return true;
        }
        catch (Throwable e)
        {
            Log.getStackTraceString(e);
        }
        finally
        {
            if (sqLiteDatabase != null)
            {
                try
                {
                    sqLiteDatabase.close();
                }
                catch (Throwable e)
                {
                    Log.getStackTraceString(e);
                }
            }
        }

        // Reached only after a caught failure, which can leave Location emptied while
        // OfflineModifiedLocation still has its rows.
        return false;
    }
}
