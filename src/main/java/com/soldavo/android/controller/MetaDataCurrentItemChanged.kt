/*
 * Converts the given metadata with the controller's toAudioMetaData and reports the result to the
 * callback as the current item.
 */
package com.soldavo.android.controller

import android.support.v4.media.MediaMetadataCompat

class MetaDataCurrentItemChanged(
    private val impl: AudiobookPlayerControllerImpl,
    private val metadata: MediaMetadataCompat
    ) {
    suspend fun run() {
        impl.callback?.onCurrentItemChanged(impl.toAudioMetaData(metadata))
    }
}
