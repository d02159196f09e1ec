package com.soldavo.android.sqlite;

/**
 * No methods declared; it only names a type.
 */
public interface UserPreferencesDataStore {
}
