/*
 * Wraps one Android database Cursor in a final field and never closes it.
 */
package com.soldavo.android.webservices.kmm;

import android.database.Cursor;

public final class AndroidKmmDatabaseDelegate$AndroidSqlResult {
    public final Cursor cursor;

    public AndroidKmmDatabaseDelegate$AndroidSqlResult(Cursor cursor) {
        this.cursor = cursor;
    }
}
