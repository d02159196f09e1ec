/*
 * Stores two read-along reader toggles, auto paging and normal playback speed, as booleans in a
 * private preferences file named after this class.
 */
package com.soldavo.android.dao

import android.content.Context

private const val PREF_READ_ALONG_READER_PREFS = "com.soldavo.android.dao.ReadAlongReaderPrefsDao"

// FixedLayoutControllerImpl reads these keys from the same file; both default to true.
private const val AUTO_PAGE_KEY = "$PREF_READ_ALONG_READER_PREFS:AUTO_PAGE_KEY"
/**
 * Each key is prefixed with the file name, so the stored key is the full class path followed by a
 * colon and PLAYBACK_SPEED_KEY.
 */
private const val PLAYBACK_SPEED_KEY = "$PREF_READ_ALONG_READER_PREFS:PLAYBACK_SPEED_KEY"

class ReadAlongReaderPrefsDao : PrefsDao() {

    init {
        preferences = getSharedPreferences(PREF_READ_ALONG_READER_PREFS, Context.MODE_PRIVATE)
    }

    fun retrieveAutoPage(): Boolean = preferences.getBoolean(AUTO_PAGE_KEY, true)

    /**
     * apply() writes in the background, so the save functions return Unit and give no success
     * result.
     */
    fun saveAutoPage(autoPage: Boolean) = preferences.edit().putBoolean(AUTO_PAGE_KEY, autoPage).apply()

    fun useNormalPlaybackSpeed(): Boolean = preferences.getBoolean(PLAYBACK_SPEED_KEY, true)

    fun saveUseNormalPlaybackSpeed(useNormal: Boolean) = preferences.edit().putBoolean(PLAYBACK_SPEED_KEY, useNormal).apply()
}
