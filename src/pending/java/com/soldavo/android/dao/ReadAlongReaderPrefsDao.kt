package com.soldavo.android.dao

import android.content.Context

/**
 * Changing this name would leave previously stored values behind in the old file.
 */
private const val PREF_READ_ALONG_READER_PREFS = "com.soldavo.android.dao.ReadAlongReaderPrefsDao"

class ReadAlongReaderPrefsDao : PrefsDao() {

    init {
        preferences = getSharedPreferences(PREF_READ_ALONG_READER_PREFS, Context.MODE_PRIVATE)
    }
}
