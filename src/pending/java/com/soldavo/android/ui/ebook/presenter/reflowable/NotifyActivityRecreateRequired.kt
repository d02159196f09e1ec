package com.soldavo.android.ui.ebook.presenter.reflowable

import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.launch

/**
 * The callback runs on the main thread. Nothing happens when callback is null.
 */
internal suspend fun ReflowableEbookControllerImpl.notifyActivityRecreateRequired() {
    CoroutineScope(Dispatchers.Main).launch {
        callback?.onActivityRecreateRequired()
    }
}
