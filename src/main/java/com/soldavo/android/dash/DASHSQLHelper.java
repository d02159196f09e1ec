/*
 * Keeps DASH video data for each media key in a local SQLite database: an asset id and auth token
 * in DASHPlaybackData, and an offline license in DASHLicenseData. Each public method opens the
 * database, runs its statement, then closes the cursor and database in finally blocks. Every
 * Throwable is swallowed, so reads fall back to empty strings and writes or deletes fail silently.
 * Callers can't tell a missing row from an error.
 */
package com.soldavo.android.dash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DASHSQLHelper extends SQLiteOpenHelper
{
	public DASHSQLHelper(Context context)
	{
		// Schema version 2. An existing database with a lower stored version goes through
		// onUpgrade instead of onCreate.
		super(context, "hoopla.dash_video", null, 2);
	}

	public final DashPlaybackData getPlaybackData(String mediaKey)
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		// Both fields start as "", so a missing row or a failed read returns this object with
		// empty strings rather than null.
		final DashPlaybackData dashPlaybackData = new DashPlaybackData();
		dashPlaybackData.setAssetId("");
		dashPlaybackData.setDashAuthToken("");
		try
		{
			database = getReadableDatabase();
			cursor = database.query("DASHPlaybackData", null, "media_key = ?", new String[] {
				mediaKey
			}, null, null, null);
			if (cursor.moveToFirst())
			{
				// A null projection returns all columns in table order, so index 1 is asset_id and
				// index 2 is auth_token. Only the first matching row is used.
				dashPlaybackData.setAssetId(cursor.getString(1));
				dashPlaybackData.setDashAuthToken(cursor.getString(2));
			}
		}
		catch (Throwable ignored) { }
		finally
		{
			if (cursor != null) try
			{
				cursor.close();
			}
			catch (Throwable ignored) { }

			if (database != null) try
			{
				database.close();
			}
			catch (Throwable ignored) { }
		}

		return dashPlaybackData;
	}

	public final String getOfflineLicense(String mediaKey)
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String license = "";
		try
		{
			database = getReadableDatabase();
			cursor = database.query("DASHLicenseData", null, "media_key = ?", new String[] {
				mediaKey
			}, null, null, null);
			if (cursor.moveToFirst())
			{
				license = cursor.getString(1);
			}
		}
		catch (Throwable ignored) { }
		finally
		{
			if (cursor != null) try
			{
				cursor.close();
			}
			catch (Throwable ignored) { }

			if (database != null) try
			{
				database.close();
			}
			catch (Throwable ignored) { }
		}

		return license;
	}

	public final void storeOfflineLicense(String mediaKey, String license)
	{
		SQLiteDatabase database = null;
		try
		{
			ContentValues contentValues = new ContentValues();
			database = getWritableDatabase();
			contentValues.put("media_key", mediaKey);
			contentValues.put("license", license);
			// Updates every row with this key and inserts only when no row matched, so a known key
			// gets no second row from here.
			if (database.update("DASHLicenseData", contentValues, "media_key = ?", new String[] {
				mediaKey
			}) <= 0L)
			{
				database.insert("DASHLicenseData", null, contentValues);
			}
		}
		catch (Throwable ignored) { }
		finally
		{
			if (database != null) try
			{
				database.close();
			}
			catch (Throwable ignored) { }
		}
	}

	public final void removePlaybackData(String mediaKey)
	{
		SQLiteDatabase database = null;
		try
		{
			database = getWritableDatabase();
			database.delete("DASHPlaybackData", "media_key = ?", new String[] { mediaKey });
			database.delete("DASHLicenseData", "media_key = ?", new String[] { mediaKey });
		}
		catch (Throwable ignored) { }
		finally
		{
			if (database != null) try
			{
				database.close();
			}
			catch (Throwable ignored) { }
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE DASHPlaybackData (media_key TEXT, asset_id TEXT, auth_token TEXT);");
		database.execSQL("CREATE TABLE DASHLicenseData (media_key TEXT, license TEXT);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Upgrading only creates the license table; the playback table and its rows are kept.
		database.execSQL("CREATE TABLE DASHLicenseData (media_key TEXT, license TEXT);");
	}
}
