/*
 * Saves the given theme mode integer into the user_preferences table, ignoring any error thrown.
 */
package com.soldavo.android.ui.util

import android.content.ContentValues
import com.soldavo.android.service.Framework

fun saveThemeMode(newThemeMode: Int) {
    val dataStore = Framework.instance.userPreferencesDataStore
    try {
        val contentValues = ContentValues()
        contentValues.put("COLUMN_APP_THEME_MODE", newThemeMode)
        // A null where clause makes the update apply to every row of the table.
        dataStore.writableDatabase.update("user_preferences", contentValues, null, null)
    } catch (e: Throwable) {
    }
}
