package com.soldavo.android.dao

import android.content.Context
import com.soldavo.android.bean.Patron

private const val NAME = "com.soldavo.preferences:LegacyPreferences"
private const val PREF_PATRON_ID = "$NAME:PREF_PATRON_ID"
private const val PREF_LIBRARY_ID = "$NAME:PREF_LIBRARY_ID"
private const val PREF_PROVISIONAL = "$NAME:PREF_PROVISIONAL"

/**
 * The older preferences store that held the patron before the patron table; read once when the
 * table is made.
 */
class LegacyPreferences : PrefsDao() {

    init {
        preferences = getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    /**
     * Throws NoSuchElementException when no patron was stored, so nothing is carried over.
     */
    fun getPatron(): Patron {
        if (!preferences.contains(PREF_PATRON_ID)) throw NoSuchElementException("No legacy patron")
        return Patron(preferences.getLong(PREF_PATRON_ID, -1L), preferences.getLong(PREF_LIBRARY_ID, -1L), preferences.getBoolean(PREF_PROVISIONAL, false))
    }
}
