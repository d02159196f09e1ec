package com.soldavo.android.controller

import android.content.Context
import com.soldavo.android.service.Framework

internal suspend fun chatAssistantIconFilePathCoroutine(): String {
  // The stored path is returned only when the cached flag is true.
  Framework.applicationContext.getSharedPreferences(
      "hoopla.preferences.icon_config",
      Context.MODE_PRIVATE
  ).apply {
    // A missing path gives an empty string, never null.
    val filePath = getString("chat_icon_file_path", "") ?: ""

    // Fall back to the default icon until a cached one is available
    if (!getBoolean("cached", false)) {
      return "https://assets.example/chat/assistant-icon.png"
    } else {
      return filePath
    }
  }
}
