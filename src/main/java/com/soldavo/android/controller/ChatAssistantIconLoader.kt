/*
 * Returns where the chat assistant icon lives, reading the private icon preferences on the
 * controller's dispatcher. The stored file path is used only when the cached flag is set;
 * otherwise a fixed remote image URL is returned.
 */
package com.soldavo.android.controller

import android.content.Context
import android.content.SharedPreferences
import com.soldavo.android.service.Framework
import kotlinx.coroutines.withContext

internal suspend fun MainControllerImpl.getChatAssistantIcon(): String = withContext(dispatcher) {
    val prefs: SharedPreferences =
        Framework.applicationContext.getSharedPreferences("hoopla.preferences.icon_config",
            Context.MODE_PRIVATE
        )

    val iconPath = prefs.getString(
        "chat_icon_file_path",
        ""
    ) ?: ""
    val isCached = prefs.getBoolean("cached", false)
    if (isCached) {
        iconPath
    } else {
        "https://web.media.example/hootie/hootieicon.png"
    }
}
