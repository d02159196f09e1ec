package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.updatePlaybackStartedForTitle
import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.launch

internal suspend fun TitleDetailsControllerImpl.updatePlaybackStarted() {
    try {
        val title = this.title
        updatePlaybackStartedForTitle(title)

        // The launched coroutine runs on the main thread after this returns, so exceptions inside
        // it escape this try.
        CoroutineScope(Dispatchers.Main).launch {
            updatePlaybackStartedInner(this@updatePlaybackStarted)
        }
    } catch (e: Throwable) {
        // failures are ignored
    }
}
