/*
 * Keeps library patrons in a SQLite Patron table and marks the active one by setting its active
 * column to 1 after clearing the flag on the rows that had it. Each public method opens the
 * database, does its work and closes it in a finally block while swallowing every exception, so
 * failed reads give an empty list or null and failed writes do nothing. On first creation, the
 * table is seeded with the patron held in legacy preferences. Writes go through internalAddPatron,
 * which updates a row by id or inserts it, and internalSetActivePatron, which moves the active
 * flag.
 */
package com.soldavo.android.sqlite.impl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.dao.LegacyPreferences
import com.soldavo.android.sqlite.PatronDataStore

class PatronSQLiteOpenHelper(context: Context) :
        SQLiteOpenHelper(context, "com.soldavo.patron_db", null, 1), PatronDataStore {

    override fun onCreate(db: SQLiteDatabase?) {
        if (db == null) {
            return
        }

        // Every column has TEXT affinity, so numbers are stored as text such as "1"; that is why
        // queries bind id.toString() and "1", and getLong or getInt convert the values back.
        db.execSQL("CREATE TABLE Patron (id TEXT, library_id TEXT, label TEXT, library_name TEXT, library_card TEXT, active TEXT, provisional TEXT);")

        try {
            // Pull any existing data from the preferences implementation and insert into our new table
            val patron = LegacyPreferences().getPatron()

            // The legacy patron supplies only id, library id and provisional, so the other text
            // fields start empty.
            val apiPatron = ApiPatron(
                    id = patron.id,
                    label = "",
                    libraryId = patron.libraryId,
                    libraryName = "",
                    libraryCard = "",
                    provisional = patron.isProvisional)

            // New rows are inserted with active 0, so the patron must be made active as a second
            // step.
            internalAddPatron(db, apiPatron)
            internalSetActivePatron(db, apiPatron)
        } catch (t: Throwable) { }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    override fun getAllPatrons(): List<ApiPatron> {
        val patrons = ArrayList<ApiPatron>()

        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null

        try {
            db = this.readableDatabase

            cursor = db.query("Patron", null, null, null, null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    patrons.add(getPatron(cursor))
                } while (cursor.moveToNext())
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) { }

            try {
                db?.close()
            } catch (t: Throwable) { }
        }

        return patrons
    }

    override fun setPatrons(patrons: List<ApiPatron>, activePatron: ApiPatron) {
        var db: SQLiteDatabase? = null

        try {
            db = writableDatabase
            // Clearing first drops patrons missing from the list; if activePatron's id is not
            // among them, no row ends up active.
            internalClearPatronTable(db)

            for (apiPatron in patrons) {
                internalAddPatron(db, apiPatron)
            }

            internalSetActivePatron(db, activePatron)
        } catch (t: Throwable) {
        } finally {
            try {
                db?.close()
            } catch (t: Throwable) { }
        }
    }

    override fun getPatronWithId(id: Long): ApiPatron? {
        var apiPatron: ApiPatron? = null
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null

        try {
            db = readableDatabase
            // Only the first matching row is returned if several share the id.
            cursor = db.query("Patron", null, "id == ?", arrayOf(id.toString()), null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                apiPatron = getPatron(cursor)
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) { }

            try {
                db?.close()
            } catch (t: Throwable) { }
        }

        return apiPatron
    }

    override fun getActivePatron(): ApiPatron? {
        var patron: ApiPatron? = null
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null

        try {
            db = readableDatabase
            // Returns null when no row has active set to 1.
            cursor = db.query("Patron", null, "active == ?", arrayOf("1"), null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                patron = getPatron(cursor)
            }
        } catch (t: Throwable) {
        } finally {
            try {
                cursor?.close()
            } catch (t: Throwable) { }

            try {
                db?.close()
            } catch (t: Throwable) { }
        }

        return patron
    }

    override fun setActivePatron(patron: ApiPatron) {
        var db: SQLiteDatabase? = null

        try {
            db = writableDatabase
            internalSetActivePatron(db, patron)
        } catch (t: Throwable) {
        } finally {
            try {
                db?.close()
            } catch (t: Throwable) { }
        }
    }

    override fun purgeData(): Boolean {
        var db: SQLiteDatabase? = null

        try {
            db = writableDatabase
            internalClearPatronTable(db)
        } catch (t: Throwable) {
        } finally {
            try {
                db?.close()
            } catch (t: Throwable) { }
        }

        // Returns true even when clearing failed.
        return true
    }

    private fun internalClearPatronTable(db: SQLiteDatabase) {
        try {
            db.delete("Patron", null, null)
        } catch (t: Throwable) {}
    }

    private fun internalAddPatron(db: SQLiteDatabase, patron: ApiPatron) {
        try {
            val values = ContentValues()
            values.put("library_id", patron.libraryId)
            values.put("library_name", patron.libraryName)
            values.put("library_card", patron.libraryCard)
            values.put("label", patron.label)
            values.put("provisional", if (patron.provisional) 1 else 0)

            // Updating first keeps an existing row's active flag, since values hold no active key;
            // zero rows changed means the id is new, so id and active 0 are added and the row is
            // inserted. For example, saving patron 7 twice leaves one row.
            val update = db.update("Patron", values, "id == ?", arrayOf(patron.id.toString()))
            if (update == 0) {
                values.put("id", patron.id)
                values.put("active", 0)

                db.insert("Patron", null, values)
            }
        } catch (t: Throwable) {}
    }

    private fun internalSetActivePatron(db: SQLiteDatabase, patron: ApiPatron) {
        try {
            val values = ContentValues()
            values.put("active", 0)

            // Clears every row that is currently active before setting the flag on this patron's
            // rows; the same values object is reused with active changed to 1.
            db.update("Patron", values, "active == ?", arrayOf("1"))

            values.put("active", 1)

            db.update("Patron", values, "id == ?", arrayOf(patron.id.toString()))
        } catch (t: Throwable) {}
    }

    private fun getPatron(cursor: Cursor): ApiPatron {
        val id = cursor.getLong(cursor.getColumnIndex("id"))
        val label = cursor.getString(cursor.getColumnIndex("label"))
        val libraryId = cursor.getLong(cursor.getColumnIndex("library_id"))
        val libraryName = cursor.getString(cursor.getColumnIndex("library_name"))
        val libraryCard = cursor.getString(cursor.getColumnIndex("library_card"))
        // provisional is true only when the stored value reads as 1, matching the 1 or 0 written
        // in internalAddPatron.
        val provisional = cursor.getInt(cursor.getColumnIndex("provisional")) == 1

        return ApiPatron(id, label, libraryId, libraryName, libraryCard, provisional)
    }

}
