/*
 * Records that playback started for the controller's current title, then hands
 * runUpdatePlaybackStarted to the main thread in a new, unowned coroutine scope.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.updatePlaybackStartedForTitle
import app.com.soldavo.android.controller.titledetails.runUpdatePlaybackStarted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun TitleDetailsControllerImpl.updatePlaybackStartedCoroutine() {
    try {
        val title = this.title
        updatePlaybackStartedForTitle(title)

        // launch returns at once, so the surrounding try only catches errors thrown before this
        // point, such as from updatePlaybackStartedForTitle.
        CoroutineScope(Dispatchers.Main).launch {
            this@updatePlaybackStartedCoroutine.runUpdatePlaybackStarted()
        }
    } catch (e: Throwable) {
        // failures are ignored
    }
}
