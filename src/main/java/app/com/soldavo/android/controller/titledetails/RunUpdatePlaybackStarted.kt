/*
 * Tells the callback that playback started, passing the controller's current title.
 */
package app.com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

internal fun TitleDetailsControllerImpl.runUpdatePlaybackStarted() {
    callback?.onPlaybackStartedUpdated(title)
}
