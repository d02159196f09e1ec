/*
 * Binds a PrefsDao to the private DeveloperAnalytics preferences file and adds nothing else.
 */
package com.soldavo.android.dao

import android.content.Context

private const val PREFS = "DeveloperAnalytics"

class DeveloperAnalyticsPrefs : PrefsDao() {

    init {
        preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
