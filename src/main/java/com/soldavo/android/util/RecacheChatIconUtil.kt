/*
 * Starts a fire-and-forget IO coroutine that, when the user has an auth token and the network is
 * up, loads the chat icon through the shared image loader and ignores the bitmap, so only what the
 * loader keeps from the fetch remains; all exceptions are swallowed.
 */
package com.soldavo.android.util

import com.soldavo.android.app.App
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun cacheChatIconImage(application: App) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val framework = Framework.instance
            val authToken = framework.user.authToken
            if (authToken.isNullOrEmpty()) return@launch

            if (framework.isNetworkAvailable()) {
                val imageLoader = Framework.imageLoader
                imageLoader.with(application)
                imageLoader
                    .load("https://web.media-app.example/chat/chaticon.png")
                    .into { }
            }
        } catch (e: Exception) {
        }
    }
}
