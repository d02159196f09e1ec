/*
 * Applies new media metadata to the shared controller. It stores the media id as contentId and the
 * duration in playbackData. It then posts the timing update (only when the timing is valid), the
 * current-item change and the extras to the callback on the main thread. In between it has the
 * controller regenerate chapters and bookmarks. Any failure is swallowed silently.
 */
package com.soldavo.android.controller

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MetaDataUpdate(
    private val impl: AudiobookPlayerControllerImpl,
    private val compat: MediaMetadataCompat,
    private val callback: AudiobookPlayerControllerImpl.AudiobookMediaControllerCallback
    ) {
    suspend fun run() {
        try {
            val durationInSeconds = impl.durationInSeconds(compat)

            // toLong throws if the id is missing or not numeric; the catch then skips every later
            // step, including the duration update.
            impl.contentId = compat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).toLong()
            impl.playbackData = impl.playbackData.copy(
                durationInSeconds = durationInSeconds
            )

            // Both timing values must be valid: a duration of 0 skips the update. The launched
            // block reads impl.playbackData when it runs, not when it is posted.
            if (impl.playbackData.positionInSeconds >= 0 && impl.playbackData.durationInSeconds > 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    impl.callback?.onPlaybackTimingUpdated(impl.playbackData)
                }
            }

            CoroutineScope(Dispatchers.Main).launch {
                impl.callback?.onCurrentItemChanged(impl.toAudioMetaData(compat))
            }

            // This runs in the calling coroutine after contentId and the duration are stored, not
            // on the main thread.
            impl.generateAndReportChaptersAndBookmarks()

            // pass the session extras along, or an empty bundle if there are none
            CoroutineScope(Dispatchers.Main).launch {
                callback.onExtras(impl.mediaController?.extras ?: Bundle.EMPTY)
            }
        } catch (e: Throwable) {
            // failures while handling a metadata update are ignored
        }
    }
}
