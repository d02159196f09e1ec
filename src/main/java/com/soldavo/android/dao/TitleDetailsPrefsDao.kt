/*
 * Saves a play-after-download flag in a private preferences file named after this class.
 */
package com.soldavo.android.dao

import android.content.Context

private const val PREF_TITLE_DETAILS_PREFS = "com.soldavo.android.dao.TitleDetailsPrefsDao"
private const val KEY_PLAY_AFTER_DOWNLOAD = "KEY_PLAY_AFTER_DOWNLOAD"

class TitleDetailsPrefsDao : PrefsDao() {
    init {
        preferences = getSharedPreferences(PREF_TITLE_DETAILS_PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Returns commit()'s result, true only if the value was written, with the write done
     * synchronously on the caller's thread.
     */
    fun savePlayAfterDownload(playAfterDownload: Boolean): Boolean {
        return preferences.edit()
                .putBoolean(KEY_PLAY_AFTER_DOWNLOAD, playAfterDownload)
                .commit()
    }
}
