package com.soldavo.android.ui.fragment

import android.content.Context
import android.widget.ImageView

import com.soldavo.android.R
import com.soldavo.android.util.BaseImageLoader

import com.soldavo.android.service.Framework

/** Resolves the chat assistant icon path and loads it into [imageView], falling back to the bundled icon. */
suspend fun ChatAssistantFragment.loadChatIcon(context: Context, imageView: ImageView) {
    // Suspends until the path is resolved, so loading starts only afterwards.
    val url = controller.updateChatAssistantIconFilePath()
    // The cast throws if the framework's loader is another type.
    with(Framework.imageLoader as BaseImageLoader) {
        with(context)
        load(url)
            .error(R.drawable.chat_assistant_icon)
            .into(imageView)
    }
}
