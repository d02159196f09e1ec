/*
 * Runs after a renewal: it refreshes the title's lending attributes and playback state. For
 * binge-pass bundles, it then rewrites the stored playable content rows so they point at the new
 * circulation record. Finally, on the main dispatcher, it reports success with the matching
 * content, or a generic failure. Errors in the bundle rewrite are swallowed without stopping the
 * report.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.findContent
import com.soldavo.android.util.refreshTitleLendingAttributes
import com.soldavo.android.util.updatePlaybackStartedForTitle
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.handleSuccessfulRenewCoroutine(id: Long) {
    var oldCircId: Long? = null
    try {
        // The old circ id is read before the refresh, so rows stored under the previous
        // circulation can still be found once title.circRecord holds the new record.
        oldCircId = title.circRecord?.circId
        refreshTitleLendingAttributes(title)
        updatePlaybackStartedForTitle(title)
    } catch (ignore: Throwable) {
        // If the refresh or the playback update fails, the renewal is reported as failed with the generic error.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onRenewFailed(id, context.getString(R.string.generic_error))
        }
        return
    }

    try {
        if (title.isBingePassBundle()) {
            try {
                // A missing new record or old id throws into the enclosing catch, which skips the
                // rewrite but still goes on to report the renewal.
                val circRecord = title.circRecord ?: throw Exception()
                val circId = oldCircId ?: throw Exception()

                val playableContentDataStore = Framework.instance.playableContentDataStore
                val playableContentList = playableContentDataStore.getAllByCircId(circId)
                val modifiedPlayableContentList = ArrayList<PlayableContent>()
                for (playableContent in playableContentList) {
                    // A row whose copy throws is left out and keeps its old circulation values.
                    try {
                        modifiedPlayableContentList.add(
                            playableContent.copy(
                                circId = circRecord.circId.toLong(),
                                circDueDate = circRecord.due.time,
                                maxDueDate = circRecord.maxDue.time
                            )
                        )
                    } catch (throwable: Throwable) {
                    }
                }

                // Rows are updated one by one through a single writable handle. A throw partway
                // through skips the remaining rows and is swallowed.
                val writableDatabase = playableContentDataStore.getWritableDatabase()
                for (playableContent in modifiedPlayableContentList) {
                    playableContentDataStore.internalUpdatePlayableContent(writableDatabase, playableContent)
                }
            } catch (throwable: Throwable) {
            }
        }

        // Unlicensed television titles look up the content for id. Other titles take the first
        // content, so an empty contents list throws here and neither callback is called.
        val content = if (title.kindName == KindName.TELEVISION && title.licenseType == LicenseType.NONE) {
            findContent(title, id)
        } else {
            title.contents[0] as Content
        }

        CoroutineScope(Dispatchers.Main).launch {
            if (content == null) {
                callback?.onRenewFailed(id, context.getString(R.string.generic_error))
            } else {
                callback?.onRenewSuccessful(title, content)
            }
        }
    } catch (throwable: Throwable) {
    }
}
