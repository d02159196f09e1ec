/*
 * Stores a single first-use flag in a private preferences file named after this class.
 */
package com.soldavo.android.dao

import android.content.Context

class AppUsagePrefsDao : PrefsDao() {

    private val KEY_FIRST_USE = AppUsagePrefsDao::class.java.name + ":KEY_FIRST_USE"

    init {
        preferences = getSharedPreferences(AppUsagePrefsDao::class.java.name, Context.MODE_PRIVATE)
    }

    /**
     * Defaults to true when nothing has been stored yet.
     */
    fun isFirstAppUse() = preferences.getBoolean(KEY_FIRST_USE, true)
    fun setFirstAppUse(value: Boolean) {
        preferences.edit().putBoolean(KEY_FIRST_USE, value).commit()
    }

}
