/*
 * Declares one operation that clears the database's stored contents.
 */
package com.soldavo.android.sqlite;

public interface SQLManager {

    void cleanDB();
}
