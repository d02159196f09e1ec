/*
 * Removes four upgrade markers from a private preferences file each time an instance is built,
 * leaving other entries untouched.
 */
package com.soldavo.android.dao

import android.content.Context

private const val NAME = "com.soldavo.preferences:UpgradePreferences"
private const val PREF_HLS_CLEANED = "$NAME:PREF_HLS_CLEANED"
private const val PREF_UPGRADE_DASH_SERVERLESS = "$NAME:PREF_UPGRADE_DASH_SERVERLESS"
private const val APP_VERSION = "$NAME:APP_VERSION"
private const val PREF_CHROME_VERSION_LOGGED = "$NAME:PREF_CHROME_VERSION_LOGGED"

class UpgradePreferences : PrefsDao() {

    init {
        preferences = getSharedPreferences(NAME, Context.MODE_PRIVATE)

        // apply() writes in the background, and any Throwable from the edit is swallowed so a
        // failed removal does not stop construction.
        try {
            preferences.edit()
                    .remove(PREF_HLS_CLEANED)
                    .remove(PREF_UPGRADE_DASH_SERVERLESS)
                    .remove(APP_VERSION)
                    .remove(PREF_CHROME_VERSION_LOGGED)
                    .apply()

        } catch (e: Throwable) {
        }
    }
}
