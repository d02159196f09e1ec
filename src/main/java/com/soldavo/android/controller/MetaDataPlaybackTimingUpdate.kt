/*
 * Reports the controller's current playbackData to its callback, if one is set.
 */
package com.soldavo.android.controller

class MetaDataPlaybackTimingUpdate(
    private val impl: AudiobookPlayerControllerImpl
    ) {
    suspend fun run() {
        impl.callback?.onPlaybackTimingUpdated(impl.playbackData)
    }
}
