/*
 * Records the time of the last terms and conditions check as a long in a private preferences file;
 * this class only writes it.
 */
package com.soldavo.android.dao

import android.content.Context

private const val PREF_TERMS_AND_CONDITIONS_PREFS = "com.soldavo.android.dao.TermsAndConditionsPrefsDao"
private const val KEY_LAST_TERMS_AND_CONDITIONS_TIMESTAMP_CHECK = "LAST_TIME_CHECK"

class TermsAndConditionsPrefsDao : PrefsDao() {

    init {
        preferences = getSharedPreferences(PREF_TERMS_AND_CONDITIONS_PREFS, Context.MODE_PRIVATE);
    }

    fun setLastTermsAndConditionsTimestampCheck(timestamp: Long) {
        // commit() writes synchronously and its result is ignored.
        preferences.edit()
                .putLong(KEY_LAST_TERMS_AND_CONDITIONS_TIMESTAMP_CHECK, timestamp)
                .commit()
    }
}
