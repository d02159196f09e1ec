/*
 * Stores ebook reader state in a local SQLite database managed by SQLiteOpenHelper. It keeps
 * bookmarks and the last reading position, a queue of bookmark changes and positions saved
 * offline, and per-book structure: type, spine, per-orientation pagination, fixed-layout
 * attributes and spreads. Each data method opens its own connection, does its work, closes the
 * connection in a finally block and swallows any exception, so a caller gets null, an empty list,
 * false or nothing instead of an error. The last position is a Bookmark row with a special label,
 * which getBookmarks filters out. storeBook rewrites the type and spine and drops the pagination,
 * storePagination then writes pagination for one orientation, and getBook joins these tables back
 * into an Ebook.
 */
package com.soldavo.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Ebook;
import com.soldavo.android.bean.ebook.EbookType;
import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.bean.ebook.Page;
import com.soldavo.android.ebook.ErrorLogger;
import com.soldavo.android.hls.EbookDataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements EbookDataService directly on the open helper. No connection is held between calls, so
 * each method pays the cost of opening and closing the database.
 */
public class LocalEbookReaderTableHelper extends SQLiteOpenHelper implements EbookDataService
{
    private static final String TAG = LocalEbookReaderTableHelper.class.getName();

    /**
     * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file. Raising it
     * sends existing installs through onUpgrade, and onCreate must build the same final schema
     * that the upgrade chain produces.
     */
    private static final String DATABASE_NAME = "hoopla.EReader";
    //version 7 adds the id column to bookmarks
    private static final int DATABASE_VERSION = 7;

    /**
     * No database is opened here. The first getWritableDatabase or getReadableDatabase call
     * creates or upgrades the file by running onCreate or onUpgrade.
     */
    public LocalEbookReaderTableHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists and builds the current schema in one step, so a fresh
     * install skips every upgrade step. No table has a primary key or unique constraint.
     * Uniqueness of last-location rows comes only from the update-then-insert pattern in the store
     * methods.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Bookmark rows hold both saved bookmarks and the last reading location,
        // the latter labelled "ebook_reader.lastlocation." followed by the content id.
        db.execSQL(
                "create table Bookmark (" +
                        "timestamp integer, " +
                        "contentid text, " +
                        "label text, " +
                        "sublabel text, " +
                        "startcfi text, " +
                        "endcfi text, " +
                        "fixedlayoutposition integer, " +
                        "percentcomplete integer, " +
                        "id text" +
                ");"
        );
        
        // Mirrors Bookmark and adds a deleted flag: 1 marks a pending deletion and 0 marks a
        // pending creation. Rows written by storeLastLocationOffline also carry 0, so they match
        // both getAllOfflineLastLocations and getAllOfflineCreatedBookmarks.
        db.execSQL(
                    "create table OfflineModifiedBookmark (" +
                        "timestamp integer, " +
                        "contentid text, " +
                        "label text, " +
                        "sublabel text, " +
                        "startcfi text, " +
                        "endcfi text, " +
                        "fixedlayoutposition integer, " +
                        "percentcomplete integer, " +
                        "deleted integer, " +
                        "id text" +
                    ");"
        );
        
        // One row per content id holding "fixedlayout", "mobi" or "reflowable". getBook reads the
        // value by column position 1.
        db.execSQL(
                "create table Type (" +
                        "contentid text, " +
                        "type text" +
                    ");"
        );
        // One row per chapter, and spineindex gives the reading order used by both queries in
        // getBook.
        db.execSQL(
                "create table Spine (" +
                        "contentid text, " +
                        "spineid text, " +
                        "basecfi text, " +
                        "label text, " +
                        "url text, " +
                        "spineindex integer"+
                    ");"
        );
        // One row per chapter per orientation. storePagination replaces only the rows for the
        // orientation it is given.
        db.execSQL(
                "create table Pagination (" +
                        "contentid text, " +
                        "spineid text, " +
                        "orientation text, " +
                        "pageindex integer, " +
                        "pagecount integer" +
                    ");"
        );
        // The version-4 upgrade uses the same helper, so both paths create FixedLayoutAttributes
        // and Spreads from one definition.
        createTablesForDBVersion5(db);
    }

    /**
     * The upgrade steps are chained by the starting version. From 4 it adds the version-5 tables
     * and fixedlayoutposition, then runs the sublabel step and the id step. From 5 it runs the
     * sublabel step then the id step. From 6 it adds only the id column. For example, oldVersion 5
     * runs onUpgradeToDBVersion6 and then onUpgradeToDBVersion7.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Below version 4 the bookmark tables are dropped and rebuilt, so their rows are lost.
        // Each step has its own empty catch, so a missing table or a failed create does not stop
        // the following steps.
        if (oldVersion < 4)
        {
            // schemas older than version 4 are rebuilt from scratch
            try
            {
                db.execSQL("DROP TABLE Bookmark");
            }
            catch (Throwable throwable)
            {
            }
            try
            {
                db.execSQL("DROP TABLE OfflineModifiedBookmark");
            }
            catch (Throwable throwable)
            {
            }
            try
            {
                onCreate(db);
            }
            catch (Throwable throwable)
            {
            }
            // The return is required because onCreate already built the id column. Falling through
            // to onUpgradeToDBVersion7 would try to add a column that already exists.
            return;
        }
        else if (oldVersion == 4)
        {
            // A version-4 database has neither the fixed-layout tables nor a fixedlayoutposition
            // column. DEFAULT 0 gives existing bookmark rows position 0.
            createTablesForDBVersion5(db);
            
            db.execSQL("ALTER TABLE Bookmark ADD COLUMN fixedlayoutposition INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE OfflineModifiedBookmark ADD COLUMN fixedlayoutposition INTEGER DEFAULT 0");
            onUpgradeToDBVersion6(db);
        }     
        else if (oldVersion == 5)
        {
            onUpgradeToDBVersion6(db);
        }

        // Every path that did not return ends here, including oldVersion 6, which needs only this
        // step.
        onUpgradeToDBVersion7(db);
    }
    //=================================================================================
    // Database abstraction
    //=================================================================================  
    @Override
    public final void storeLastLocation(String contentId, Location location)
    {
        // The last position is a single Bookmark row keyed by this label. It shares the table with
        // real bookmarks, which is why getBookmarks must skip it.
        String label = "ebook_reader.lastlocation." + contentId;
        ContentValues values = new ContentValues();
        values.put("timestamp", location.getTimestamp());
        values.put("contentid", contentId);
        values.put("label", label);
        values.put("startcfi", location.getStartCFI());
        // endcfi is written as an empty string here and in every other bookmark writer, and no
        // reader in this class selects it.
        values.put("endcfi", "");
        values.put("fixedlayoutposition", location.getFixedLayoutPosition());
        values.put("percentcomplete", location.getPercentComplete());
        //make sure we clean up the db
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            // This is an upsert without a unique constraint: update by label, and insert only when
            // no row matched (n is 0). The first call for a book inserts, and later calls
            // overwrite the timestamp, start CFI, position and percentage in place. sublabel and
            // id are not set, so they stay at their column defaults.
            int n = db.update("Bookmark", values, "label = ?", new String[]{label});
            if (n <= 0L)
            {
                db.insert("Bookmark", null, values);
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            // The connection is closed in finally, so it is released even when update or insert
            // throws. The exception itself is caught above and the caller sees no failure.
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }
    
    
    
    /**
     * Same upsert as storeLastLocation, but into the offline table, where
     * getAllOfflineLastLocations later collects these rows by the label prefix.
     */
    @Override
    public final void storeLastLocationOffline(String contentId, Location location)
    {
        String label = "ebook_reader.lastlocation." + contentId;
        ContentValues values = new ContentValues();
        values.put("timestamp", location.getTimestamp());
        values.put("contentid", contentId);
        values.put("label", label);
        values.put("startcfi", location.getStartCFI());
        values.put("endcfi", "");
        values.put("fixedlayoutposition", location.getFixedLayoutPosition());
        values.put("percentcomplete", location.getPercentComplete());
        // deleted must be present because the offline readers filter on it. With 0, this row also
        // satisfies getAllOfflineCreatedBookmarks.
        values.put("deleted", 0);
        //make sure we clean up the db
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            // Keyed by label, so only the latest offline position per content id is kept. Earlier
            // positions are overwritten.
            int n = db.update("OfflineModifiedBookmark", values, "label = ?", new String[]{label});
            if (n <= 0L)
            {
                db.insert("OfflineModifiedBookmark", null, values);
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }
    
    
    
      /**
       * Records a bookmark change made offline: deleted true queues a removal and false queues a
       * creation. Unlike the last-location writers, this stores sublabel and id.
       */
      @Override
    public final void storeOfflineModifiedBookmark(String contentId, Location tmpLocation, boolean deleted)
    {
        ContentValues values = new ContentValues();
        values.put("timestamp", tmpLocation.getTimestamp());
        values.put("contentid", contentId);
        values.put("label", tmpLocation.getLabel());
        values.put("sublabel", tmpLocation.getLocationLabel());
        values.put("startcfi", tmpLocation.getStartCFI());
        values.put("endcfi", "");
        values.put("fixedlayoutposition", tmpLocation.getFixedLayoutPosition());
        values.put("percentcomplete", tmpLocation.getPercentComplete());
        values.put("deleted", deleted ? 1 : 0);
        values.put("id", tmpLocation.getId());
        //make sure we clean up the db
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            
            // Keyed on content id plus start CFI, so repeated changes to the same spot collapse
            // into one row. For example, creating and then deleting the bookmark at one CFI leaves
            // a single row with deleted 1.
            int n = db.update("OfflineModifiedBookmark", values, "contentid =? and startcfi =?", new String[]{contentId, tmpLocation.getStartCFI()});
            if (n <= 0L)
            {
                db.insert("OfflineModifiedBookmark", null, values);
            }
            
            
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }
    
    
    /**
     * Returns null when there is no last-location row for the content id, or when the query fails.
     * percentcomplete is stored but not read back here.
     */
    @Override
    public final Location getLastLocation(String contentId)
    {
        //get a readable database
        Location location = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            String label = "ebook_reader.lastlocation." + contentId;
            db = getReadableDatabase();
            // The label comes from the same prefix used by storeLastLocation. The column order in
            // this array fixes the indexes 0, 1 and 2 read below.
            cursor = db.query("Bookmark", new String[]{"timestamp", "startcfi", "fixedlayoutposition"}, "label = ?", new String[]{label}, null, null, null);
            // Only the first matching row is used. The upsert in storeLastLocation normally keeps
            // exactly one.
            if (cursor.moveToFirst())
            {
                location = new Location();
                location.setContentId(contentId);
                location.setTimestamp(cursor.getInt(0));
                location.setStartCFI(cursor.getString(1));
                location.setFixedLayoutPosition(cursor.getInt(2));
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
        return location;
    }

    /**
     * A plain insert with no duplicate check. Storing the same location twice yields two rows, and
     * getBookmarks returns both.
     */
    @Override
    public final void storeBookmark(String contentId, Location location)
    {
        ContentValues values = new ContentValues();
        values.put("timestamp", location.getTimestamp());
        values.put("contentid", contentId);
        values.put("label", location.getLabel());
        values.put("sublabel", location.getLocationLabel());
        values.put("startcfi", location.getStartCFI());
        values.put("endcfi", "");
        values.put("fixedlayoutposition", location.getFixedLayoutPosition());
        values.put("percentcomplete", location.getPercentComplete());
        values.put("id", location.getId());
        //make sure we clean up the db
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.insert("Bookmark", null, values);
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }

    /**
     * Inserts every location over one connection without a transaction. If an insert throws, the
     * rows already written stay. Existing rows for the content id are left in place, so replacing
     * a list needs deleteBookmarks first.
     */
    @Override
    public final void storeBookmarks(String contentId, List<Location> locationList)
    {
        //begin attempt to store the bookmarks
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            // A null list throws inside the try; the exception is caught and nothing is stored.
            for (Location location : locationList)
            {
                ContentValues values = new ContentValues();
                values.put("timestamp", location.getTimestamp());
                values.put("contentid", contentId);
                values.put("label", location.getLabel());
                values.put("sublabel", location.getLocationLabel());
                values.put("startcfi", location.getStartCFI());
                values.put("endcfi", "");
                values.put("fixedlayoutposition", location.getFixedLayoutPosition());
                values.put("percentcomplete", location.getPercentComplete());
                values.put("id", location.getId());
                db.insert("Bookmark", null, values);
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }

    /**
     * Deletes every row matching content id, label and start CFI, so duplicates from repeated
     * storeBookmark calls all go. It catches Exception rather than Throwable, so an Error
     * propagates to the caller after the finally closes the connection.
     */
    @Override
    public final void deleteBookmark(String contentId, Location location)
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.delete("Bookmark", "contentid = ? and label = ? and startcfi = ?", new String[]{contentId, location.getLabel(), location.getStartCFI()});
        }
        catch (Exception exception)
        {
            Log.getStackTraceString(exception);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Exception exception)
                {
                    Log.getStackTraceString(exception);
                }
            }
        }
    }   

    /**
     * Returns the real bookmarks for one content id and never returns null. The list is empty when
     * there are no rows or when the query fails before the list is created.
     */
    @Override
    public final List<Location> getBookmarks(String contentId)
    {
        List<Location> bookmarkArrayList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDatabase();
            // Rebuilt here only to recognise the last-location row, which shares the content id
            // with real bookmarks.
            String label = "ebook_reader.lastlocation." + contentId;
            cursor = db.query("Bookmark", new String[]{"label", "sublabel", "startcfi", "fixedlayoutposition", "timestamp", "id"}, "contentid = ?", new String[]{contentId}, null, null, null);
            if (cursor.moveToFirst())
            {
                // The count includes the last-location row when one exists, so the capacity can be
                // one larger than the number of bookmarks returned.
                bookmarkArrayList = new ArrayList<Location>(cursor.getCount());
                do
                {
                    // skip the stored last location
                    if (cursor.getString(0).equals(label))
                    {
                        // In a do-while, continue jumps to the loop condition, so moveToNext still
                        // advances past the skipped row.
                        continue;
                    }
                    Location location = new Location();
                    location.setContentId(contentId);
                    location.setLabel(cursor.getString(0));
                    location.setLocationLabel(cursor.getString(1));
                    location.setStartCFI(cursor.getString(2));
                    location.setFixedLayoutPosition(cursor.getInt(3));
                    location.setTimestamp(cursor.getInt(4));
                    location.setId(cursor.getString(5));
                    bookmarkArrayList.add(location);
                } 
                while (cursor.moveToNext());
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
        // Turns "no rows" and "failed before any row" into an empty list, so callers can iterate
        // without a null check.
        if (bookmarkArrayList == null)
        {
            bookmarkArrayList = new ArrayList<Location>(0);
        }
        return bookmarkArrayList;
    }
    
      /**
       * Collects the positions saved by storeLastLocationOffline. Each Location carries content
       * id, CFI, fixed-layout position and percentage, but no timestamp.
       */
      @Override
    public final List<Location> getAllOfflineLastLocations(boolean clearAfter)
    {
        List<Location> lastLocationList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDatabase();
            // A fixed selection with no bound arguments matches every label that begins with the
            // last-location prefix, across all books.
            cursor = db.query("OfflineModifiedBookmark", new String[]{"contentid","startcfi","fixedlayoutposition", "percentcomplete"}, "label LIKE 'ebook_reader.lastlocation.%'", null, null, null, null);
            if (cursor.moveToFirst())
            {
                lastLocationList = new ArrayList<Location>(cursor.getCount());
                do
                {
                    Location location = new Location();
                    location.setContentId(cursor.getString(0));
                    location.setStartCFI(cursor.getString(1));
                    location.setFixedLayoutPosition(cursor.getInt(2));
                    location.setPercentComplete(cursor.getInt(3));
                    lastLocationList.add(location);
                } 
                while (cursor.moveToNext());
            }
            // When clearAfter is set, matching rows are removed right after they are read, so each
            // pending last location is returned only once.
            if (clearAfter)
            {
                // The delete runs in the same try as the read. If reading throws, control skips to
                // the catch and nothing is deleted, so pending rows are not lost unread.
                db.delete("OfflineModifiedBookmark", "label LIKE 'ebook_reader.lastlocation.%'", null);
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
        // An empty list replaces null when nothing matched or the read failed.
        if (lastLocationList==null) {
            lastLocationList = new ArrayList<Location>(0);
        }
        return lastLocationList;
    }

    /**
     * Deletes by content id alone, so the book's last-location row is removed along with its
     * bookmarks, because storeLastLocation stores the same contentid.
     */
    @Override
    public final void deleteBookmarks(String contentId)
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.delete("Bookmark", "contentid = ?", new String[]{contentId});
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }

    /**
     * Returns the queued offline deletions, meaning rows with deleted 1. clearAfter removes only
     * those rows, leaving pending creations and offline last locations.
     */
    @Override
    public final List<Location> getAllOfflineDeletedBookmarks(boolean clearAfter)
    {
        List<Location> bookmarkArrayList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDatabase();
            // "1" is bound as text, but SQLite applies the integer column's numeric affinity when
            // comparing, so it matches the stored 1.
            cursor = db.query("OfflineModifiedBookmark", new String[]{"contentid", "label", "sublabel", "startcfi", "fixedlayoutposition", "timestamp", "id"}, "deleted = ?", new String[]{"1"}, null, null, null);
            if (cursor.moveToFirst())
            {
                bookmarkArrayList = new ArrayList<Location>(cursor.getCount());
                do
                {
                    Location location = new Location();
                    location.setContentId(cursor.getString(0));
                    location.setLabel(cursor.getString(1));
                    location.setLocationLabel(cursor.getString(2));
                    location.setStartCFI(cursor.getString(3));
                    location.setFixedLayoutPosition(cursor.getInt(4));
                    location.setTimestamp(cursor.getInt(5));
                    location.setId(cursor.getString(6));
                    bookmarkArrayList.add(location);
                } 
                while (cursor.moveToNext());
            }
            // Uses the same condition as the read, so only the kind of row just returned is
            // cleared.
            if (clearAfter)
            {
                db.delete("OfflineModifiedBookmark", "deleted = ?", new String[]{"1"});
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
        if (bookmarkArrayList == null)
        {
            bookmarkArrayList = new ArrayList<>(0);
        }
        return bookmarkArrayList;
    }

    
      /**
       * Returns rows with deleted 0, which includes any last-location rows from
       * storeLastLocationOffline. With clearAfter those rows are deleted too, so they no longer
       * reach getAllOfflineLastLocations.
       */
      @Override
    public final List<Location> getAllOfflineCreatedBookmarks(boolean clearAfter)
    {
        List<Location> bookmarkArrayList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDatabase();
            cursor = db.query("OfflineModifiedBookmark", new String[]{"contentid", "label", "sublabel", "startcfi", "fixedlayoutposition", "timestamp", "id"}, "deleted = ?", new String[]{"0"}, null, null, null);
            if (cursor.moveToFirst())
            {
                bookmarkArrayList = new ArrayList<Location>(cursor.getCount());
                do
                {
                    Location location = new Location();
                    location.setContentId(cursor.getString(0));
                    location.setLabel(cursor.getString(1));
                    location.setLocationLabel(cursor.getString(2));
                    location.setStartCFI(cursor.getString(3));
                    location.setFixedLayoutPosition(cursor.getInt(4));
                    location.setTimestamp(cursor.getInt(5));
                    location.setId(cursor.getString(6));
                    bookmarkArrayList.add(location);
                } 
                while (cursor.moveToNext());
            }
            if (clearAfter)
            {
                db.delete("OfflineModifiedBookmark", "deleted = ?", new String[]{"0"});
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
        if (bookmarkArrayList == null)
        {
            bookmarkArrayList = new ArrayList<>(0);
        }
        return bookmarkArrayList;
    }
    //=================================================================================
    // Database build helpers
    //=================================================================================  
      @Override
    public final void storeBook(Ebook ebook, final String contentId)
    {
        // Dispatches on type. REFLOWABLE writes only the type and spine, and FIXED_LAYOUT also
        // writes the attributes and spreads. Any other type, MOBI included, matches neither branch
        // and nothing is written.
        if (EbookType.REFLOWABLE.equals(ebook.getType())){
                SQLiteDatabase db = null;
                try
                {
                    db = getWritableDatabase();
                    // storeBasicBookInformation also deletes this book's Pagination rows.
                    // storePagination therefore has to run after storeBook, or getBook falls back
                    // to the spine without page counts.
                    storeBasicBookInformation(db, ebook, contentId);
                }
                catch (Throwable throwable)
                {
                    // The inner try only guards building the message string, so the error is still
                    // passed to ErrorLogger if that step throws.
                    String message = "Ebook store book sql error";
                    try{ message+=" | " + throwable.getMessage(); }catch(Throwable tt){}
                    ErrorLogger.getInstance().logError(message);
                }
                finally
                {
                    if (db != null)
                    {
                        try
                        {
                            db.close();
                        }
                        catch (Throwable throwable)
                        {
                            Log.getStackTraceString(throwable);
                        }
                    }
                }
        }
        else if (EbookType.FIXED_LAYOUT.equals(ebook.getType()) )
        {
            storeFixedFormatEbook(ebook, contentId);
        }
    }

      /**
       * Replaces the pagination for one book in one orientation: delete first, then insert one row
       * per chapter. For example, portrait true rewrites the "portrait" rows and leaves the
       * "landscape" rows untouched. There is no transaction, so a failure partway leaves some
       * chapters missing.
       */
      @Override
    public final void storePagination(List<Chapter> spine, String contentId, boolean portrait)
    {
        
        String orientation = portrait ? "portrait" : "landscape";
        
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            // Deleting first keeps repeated calls from piling up duplicate rows, which would
            // duplicate chapters in getBook's join.
            db.delete("Pagination", "contentid = ? AND orientation = ?", new String[]{contentId, orientation});
            for (Chapter chapter : spine)
            {
                ContentValues values = new ContentValues();
                values.put("contentid", contentId);
                values.put("spineid", chapter.getId());
                values.put("orientation", orientation);
                values.put("pageindex", chapter.getPageIndex());
                values.put("pagecount", chapter.getPageCount());
                db.insert("Pagination", null, values);
            }
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }

      /**
       * Drops pagination for every book and both orientations. The spine and type rows remain, so
       * getBook falls back to the bare spine.
       */
      @Override
    public final void clearPagination()
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.delete("Pagination", null, null);
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }

    /**
     * Builds the Ebook in stages. The Type row creates the object, the Spine-Pagination join fills
     * in chapters and the page total, the bare spine is used if no pagination matched, and the
     * fixed-layout attributes and spreads follow. Returns null when the book has no Type row or
     * the database cannot be read.
     */
    @Override
    public final Ebook getBook(String contentId, boolean portrait)
    {
        String orientation = portrait ? "portrait" : "landscape";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Chapter> spine = new ArrayList<Chapter>();
        Ebook ebook = null;
        try
        {
            db = getReadableDatabase();
            // Passing null as the column list returns every column in table order, so index 1 is
            // the type value. ebook is created only when a Type row exists.
            cursor = db.query("Type", null, "contentid = ?", new String[]{contentId}, null, null, null);
            if (cursor.moveToFirst())
            {
                ebook = new Ebook();
                try
                {
                    String valuesType = cursor.getString(1);
                    // Any string other than "fixedlayout" or "mobi", including null, maps to
                    // REFLOWABLE, the inverse of the mapping in storeBasicBookInformation.
                    if ("fixedlayout".equals(valuesType))
                    {
                        ebook.setType(EbookType.FIXED_LAYOUT);
                    }
                    else if ("mobi".equals(valuesType))
                    {
                        ebook.setType(EbookType.MOBI);
                    }
                    else
                    {
                        ebook.setType(EbookType.REFLOWABLE);
                    }
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
            // Closed before the variable is reused. Otherwise this cursor would never be closed,
            // because finally only closes the last one.
            cursor.close();
            // spine joined with the pagination for the requested orientation
            String basecfi = "SELECT Spine.spineid, Spine.basecfi, Spine.label, Spine.url, Pagination.pagecount, Pagination.pageindex, Spine.spineindex FROM Spine,Pagination WHERE Spine.contentid = ? AND Pagination.contentid = ? AND Spine.spineid = Pagination.spineid AND Pagination.orientation = ? ORDER BY Spine.spineindex";
            // contentId is bound twice, once for each table. Only chapters that have a Pagination
            // row for this orientation come back, ordered by spineindex.
            cursor = db.rawQuery(basecfi, new String[]{contentId, contentId, orientation});
            if (cursor.moveToFirst())
            {
                // Sums page counts across chapters. For example, chapters of 10, 12 and 8 pages
                // give the Ebook a total of 30.
                int pagecount = 0;
                do
                {
                    String id = cursor.getString(0);
                    String cfiBase = cursor.getString(1);
                    String title = cursor.getString(2);
                    String url = cursor.getString(3);
                    int pageCount = cursor.getInt(4);
                    int pageIndex = cursor.getInt(5);
                    int spineIndex = cursor.getInt(6);
                    // The argument order must match Chapter's constructor: id, base CFI, title,
                    // URL, page count, page index, spine index.
                    Chapter chapter = new Chapter(id, cfiBase, title, url, pageCount, pageIndex, spineIndex);
                    spine.add(chapter);
                    pagecount += chapter.getPageCount();
                } 
                while (cursor.moveToNext());
                // If no Type row was found, ebook is still null and this throws. The outer catch
                // then logs the error, clears the spine, and getBook returns null.
                ebook.setPageCount(pagecount);
                ebook.setSpine(spine);
            }
            cursor.close();
            // no pagination for this orientation, fall back to the bare spine
            if (spine.size() == 0)
            {
                // Whole Spine rows are selected, so indexes follow table order: 1 spineid, 2
                // basecfi, 3 label, 4 url, 5 spineindex. Page count and page index are set to 0.
                cursor = db.query("Spine", null, "contentid = ?", new String[]{contentId}, null, null, "spineindex");
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String baseid = cursor.getString(1);
                        String cfiBase = cursor.getString(2);
                        String title = cursor.getString(3);
                        String url = cursor.getString(4);
                        int spineIndex = cursor.getInt(5);
                        Chapter chapter = new Chapter(baseid, cfiBase, title, url, 0, 0, spineIndex);
                        spine.add(chapter);
                    } 
                    while (cursor.moveToNext());
                    ebook.setSpine(spine);
                }
                cursor.close();
            }
            try
            {
                // Column positions follow the FixedLayoutAttributes definition: 1 width, 2 height,
                // 3 media overlay class. A separate try keeps a failure here from discarding the
                // spine that was already loaded.
                cursor = db.query("FixedLayoutAttributes", null, "contentid = ?", new String[]{contentId}, null, null, null);
                if (cursor.moveToFirst())
                {
                    ebook.setContentWidth(cursor.getInt(1));
                    ebook.setContentHeight(cursor.getInt(2));
                    ebook.setMediaOverlayClass(cursor.getString(3));
                }
                cursor.close();
            }
            catch (Throwable throwable)
            {
            }

            try
            {
                // Ordered by spreadindex, which storeFixedFormatEbook sets to each spread's list
                // position, so the pages return in stored order. Indexes 2 to 6 are the URL, audio
                // track, SMIL JSON and audio start and end.
                cursor = db.query("Spreads", null, "contentid = ?", new String[]{contentId}, null, null, "spreadindex");
                if (cursor.moveToFirst())
                {
                    // The capacity is the row count times 1.75, rounded. For example, 4 rows give
                    // an initial capacity of 7.
                    List<Page> spreads = new ArrayList<Page>((int)Math.round(cursor.getCount() * 1.75));
                    
                    do
                    {
                        Page spread = new Page();
                        spread.setUrl(cursor.getString(2));
                        spread.setAudioTrackLocation(cursor.getString(3));
                        String smilJson = cursor.getString(4);
                        spread.setSmilAsJson(smilJson);
                        spread.setStartTimeMilliseconds(cursor.getInt(5));
                        spread.setEndTimeMilliseconds(cursor.getInt(6));
                        spreads.add(spread);
                    } while (cursor.moveToNext());
                    
                    ebook.setPages(spreads);
                }
            }
            catch (Throwable throwable)
            {
            }
        }
        catch (Throwable throwable)
        {
            // Reached for failures outside the two inner tries, such as the Type or Spine queries
            // or a null ebook.
            String message = "Ebook get book sql error";
            try{ message+=" | " + throwable.getMessage(); }catch(Throwable tt){}
            ErrorLogger.getInstance().logError(message);
            //clear the partially read spine
            spine.clear();
        }
        finally
        {
            // The Spreads cursor is never closed in the try, so this finally is what closes it. It
            // also closes any cursor left open when an exception was thrown.
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
        return ebook;
    }

    /**
     * Empties every table and returns true only when all seven deletes succeed. The finally closes
     * the connection before that value is returned. There is no transaction, so if a later delete
     * throws, the tables already cleared stay empty and the method returns false.
     */
    @Override
    public final boolean purgeData()
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.delete("Bookmark", null, null);
            db.delete("OfflineModifiedBookmark", null, null);
            db.delete("Type", null, null);
            db.delete("Spine", null, null);
            db.delete("Pagination", null, null);
            db.delete("Spreads", null, null);
            db.delete("FixedLayoutAttributes", null, null);
            return true;
        }
        catch (Throwable throwable)
        {
            Log.getStackTraceString(throwable);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
        return false;
    }

    /**
     * Shared by onCreate and the version-4 upgrade so both create identical fixed-layout tables.
     * The column order here fixes the positional indexes used in getBook.
     */
    private static void createTablesForDBVersion5(SQLiteDatabase db)
    {
        db.execSQL(
                "create table FixedLayoutAttributes (" +
                        "contentid text, " +
                        "viewportwidth integer, " +
                        "viewportheight integer, " +
                        "mediaoverlayclass text" +
                    ");"
        );
        db.execSQL(
                "create table Spreads (" +
                        "contentid text, " +
                        "spreadindex integer, " +
                        "spreadurl text, " +
                        "audiotracklocation text, " +
                        "spreadsmiljson text, " +
                        "spreadaudiostart integer, " +
                        "spreadaudioend integer" +
                    ");"
        );
    }

    /**
     * DEFAULT '' gives existing bookmark rows an empty sublabel instead of null.
     */
    private static void onUpgradeToDBVersion6(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE Bookmark ADD COLUMN sublabel TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE OfflineModifiedBookmark ADD COLUMN sublabel TEXT DEFAULT ''");
    }

    /**
     * Adds the id column to both bookmark tables, with existing rows getting an empty string. It
     * would fail on tables that already have the column, which is why the path that rebuilds with
     * onCreate returns before reaching it.
     */
    private static void onUpgradeToDBVersion7(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE Bookmark ADD COLUMN id TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE OfflineModifiedBookmark ADD COLUMN id TEXT DEFAULT ''");
    }

    /**
     * Writes a fixed-layout book over a single connection: the shared type and spine data first,
     * then exactly one attributes row, then the spreads, each replacing any previous rows for this
     * content id.
     */
    private void storeFixedFormatEbook(Ebook ebook, String contentId)
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            storeBasicBookInformation(db, ebook, contentId);
            // Deleting first keeps one attributes row per book. getBook reads only the first
            // matching row.
            db.delete("FixedLayoutAttributes", "contentid = ?", new String[]{contentId});
            ContentValues values = new ContentValues();
            values.put("contentid", contentId);
            values.put("viewportwidth", ebook.getContentWidth());
            values.put("viewportheight", ebook.getContentHeight());
            values.put("mediaoverlayclass", ebook.getMediaOverlayClass());
            db.insert("FixedLayoutAttributes", null, values);
            db.delete("Spreads", "contentid = ?", new String[]{contentId});
            List<Page> spreads = ebook.getPages();
            // With null or empty pages, old spreads are still removed but none are written, so
            // getBook sets no pages.
            if (spreads != null && spreads.size() > 0)
            {
                for (int i = 0; i < spreads.size(); i++)
                {
                    Page spread = spreads.get(i);
                    // The same ContentValues is reused, and clearing it drops the attribute keys
                    // so they are not inserted into Spreads.
                    values.clear();
                    values.put("contentid", contentId);
                    values.put("spreadindex", i);
                    values.put("spreadurl", spread.getUrl());
                    values.put("audiotracklocation", spread.getAudioTrackLocation());
                    values.put("spreadsmiljson", spread.getSmilAsJson());
                    values.put("spreadaudiostart", spread.getStartTimeMilliseconds());
                    values.put("spreadaudioend", spread.getEndTimeMilliseconds());
                    db.insert("Spreads", null, values);
                }
            }
        }
        catch (Throwable throwable)
        {
            String message = "Ebook store book sql error";
            try{ message+=" | " + throwable.getMessage(); }catch(Throwable tt){}
            ErrorLogger.getInstance().logError(message);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.close();
                }
                catch (Throwable throwable)
                {
                    Log.getStackTraceString(throwable);
                }
            }
        }
    }

    /**
     * Called only with an already-open connection, and leaves exceptions to the caller. It clears
     * Type, Spine and Pagination for the book, then writes one Type row and one Spine row per
     * chapter. A null spine throws after the Type row is inserted, and the caller only logs it.
     */
    private static void storeBasicBookInformation(SQLiteDatabase db, Ebook ebook, String contentId) throws Throwable
    {
        db.delete("Type", "contentid = ?", new String[]{contentId});
        db.delete("Spine", "contentid = ?", new String[]{contentId});
        db.delete("Pagination", "contentid = ?", new String[]{contentId});
        ContentValues values = new ContentValues();
        values.put("contentid", contentId);
        // FIXED_LAYOUT becomes "fixedlayout", MOBI becomes "mobi" and every other type, null
        // included, becomes "reflowable", matching the strings getBook parses back.
        values.put("type", (EbookType.FIXED_LAYOUT.equals(ebook.getType()) ? "fixedlayout" : (EbookType.MOBI.equals(ebook.getType()) ?  "mobi" : "reflowable")));
        db.insert("Type", null, values);

        List<Chapter> spine = ebook.getSpine();
        for (Chapter chapter : spine)
        {
            values = new ContentValues();
            values.put("contentid", contentId);
            values.put("spineid", chapter.getId());
            values.put("label", chapter.getTitle());
            values.put("basecfi", chapter.getCfiBase());
            values.put("url", chapter.getUrl());
            values.put("spineindex", chapter.getSpineIndex());
            db.insert("Spine", null, values);
        }
    }
}
