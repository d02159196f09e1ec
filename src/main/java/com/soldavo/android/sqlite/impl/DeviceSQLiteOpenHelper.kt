/*
 * Creates a SQLite database with a single device table holding one text column, device_id. It has
 * no upgrade steps, and nothing here assigns the shared instance field, so it stays null until set
 * elsewhere.
 */
package com.soldavo.android.sqlite.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DeviceSQLiteOpenHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(database: SQLiteDatabase?) {
        try {
            database!!.execSQL("CREATE TABLE device(device_id TEXT);")
        } catch (ignored: Throwable) {}
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // no action
    }

    companion object {
        @JvmField
        var instance: DeviceSQLiteOpenHelper? = null
    }

}
