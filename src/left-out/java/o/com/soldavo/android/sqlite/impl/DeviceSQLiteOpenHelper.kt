/*
 * Defines a database with one table, device, which has a single text column, device_id. Creation
 * errors are ignored, upgrades do nothing, and nothing else is provided.
 */
package o.com.soldavo.android.sqlite.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DeviceSQLiteOpenHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    /**
     * A shared slot that starts null and is never assigned in this class.
     */
    companion object {
        @JvmField
        var instance: DeviceSQLiteOpenHelper? = null
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        try {
            // A null database throws at the non-null assertion, and that error is caught, so no
            // table is created.
            sqLiteDatabase!!.execSQL("CREATE TABLE device(device_id TEXT);")
        } catch (throwable: Throwable) {
        }
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
}
