/*
 * Removes one content: stops status updates, runs the caller's delete block, tells the audio
 * service for audio titles, then reports the deletion on the main thread.
 */
package com.soldavo.android.controller.titledetails

import android.content.Intent
import com.soldavo.android.audio.AudioType
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun TitleDetailsControllerImpl.internalCancelAndDeleteDownloadCoroutine(contentId: Long, block: (contentId: Long) -> Unit) {
    // Runs before the block, so status updating is shut down even if the block throws.
    shutdownStatusUpdatingRunnable()

    // A failing block is swallowed; the broadcast and deletion notice still follow.
    try {
        block.invoke(contentId)
    } catch (t: Throwable) {
        // no-op
    }

    // Broadcast only for these two kinds; the audio type extra is set to AUDIOBOOK or MUSIC to
    // match.
    if (title.kindName == KindName.AUDIOBOOK || title.kindName == KindName.MUSIC) {
        context.sendBroadcast(
            Intent("AudioService:ACTION_TITLE_DELETED")
                .putExtra(
                    "AudioService:EXTRA_AUDIO_TYPE",
                    if (title.kindName == KindName.AUDIOBOOK) AudioType.AUDIOBOOK else AudioType.MUSIC
                )
                .putExtra(
                    "AudioService:EXTRA_CONTENT_ID",
                    contentId
                )
        )
    }

    CoroutineScope(Dispatchers.Main).launch {
        notifyContentDeleted(contentId)
    }
}
