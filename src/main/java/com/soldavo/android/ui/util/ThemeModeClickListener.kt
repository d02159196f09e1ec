/*
 * Applies the theme picked in a list dialog: position 0 means light, 1 means dark and any other
 * position follows the system. The chosen night mode is written to the user_preferences table on
 * an IO coroutine and applied at once on the calling thread. Because of this, the theme changes
 * even when the write fails, and errors from the write are ignored.
 */
package com.soldavo.android.ui.util

import android.content.ContentValues
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThemeModeClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Light, Dark, otherwise follow the system
        val themeMode = when (which) {
            0 -> AppCompatDelegate.MODE_NIGHT_NO
            1 -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // persist the theme mode in the background
        CoroutineScope(Dispatchers.IO).launch {
            val userPreferencesDataStore = Framework.instance.userPreferencesDataStore
            try {
                // The null where clause makes this update every row of user_preferences.
                userPreferencesDataStore.writableDatabase.update(
                    "user_preferences",
                    ContentValues().apply {
                        put("COLUMN_APP_THEME_MODE", themeMode)
                    },
                    null,
                    null
                )
            } catch (e: Throwable) {
                // ignored
            }
        }
        // apply the theme immediately
        AppCompatDelegate.setDefaultNightMode(themeMode)
        dialog.dismiss()
    }
}
