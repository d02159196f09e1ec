/*
 * Asks the controller's callback, on the main thread, to recreate the activity.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun ReflowableEbookControllerImpl.notifyActivityRecreateRequired() {
    // Launched without waiting, so this returns before the callback runs.
    CoroutineScope(Dispatchers.Main).launch {
        callback?.onActivityRecreateRequired()
    }
}
