/*
 * Reports one play event. reportPlayEvent builds a PlaybackRecord inside
 * launchSuspendOnDispatcher. When the network manager reports a network, it sends the record
 * through the web service. Otherwise it stores the record in the Playbacks table, which
 * playbackDataSync later reads and sends.
 */
package com.soldavo.android.util

import android.content.ContentValues

import com.soldavo.android.bean.PlaybackRecord
import com.soldavo.android.service.Framework

class PlaybackUtil {
    companion object {
        fun reportPlayEvent(circId: Long, segmentId: Long, contentId: Long, isDownloaded: Boolean, uaPostfix: String?) {
            launchSuspendOnDispatcher {
                val framework = Framework.instance
                val networkManager = framework.networkManager

                val playbackRecord = PlaybackRecord()
                playbackRecord.circId = circId
                playbackRecord.segmentId = segmentId
                playbackRecord.contentId = contentId
                playbackRecord.userAgentPostfix = uaPostfix
                // The timestamp is in whole seconds, so 1000999 ms becomes 1000. The source is "L"
                // for a downloaded item and "S" otherwise.
                playbackRecord.timestamp = System.currentTimeMillis() / 1000
                playbackRecord.source = if (isDownloaded)
                    "L"
                else
                    "S"

                if (networkManager.isNetworkAvailable(getCurrentClassAndFunctionName())) {
                    // The send result is not checked, and nothing is cached if this send fails.
                    framework.webService.sendPlayEvent(playbackRecord)
                } else {
                    // cache the play event until the network is back
                    val offlinePlaybackTableHelper = framework.offlinePlaybackTableHelper
                    try {
                        val values = ContentValues()
                        // Only these five columns are stored, the same ones playbackDataSync reads
                        // back. userAgentPostfix is not kept, so a cached event is later sent
                        // without it.
                        values.put("circ_id", playbackRecord.circId)
                        values.put("con_id", playbackRecord.contentId)
                        values.put("seg_id", playbackRecord.segmentId)
                        values.put("source", playbackRecord.source)
                        values.put("time", playbackRecord.timestamp)
                        offlinePlaybackTableHelper.writableDatabase.insert("Playbacks", null, values)
                    } catch (t: Throwable) {

                    }
                    Unit
                }
            }
        }
    }
}
