/*
 * Pushes data recorded while offline to the web service: cached play events, playback failures and
 * playback positions, then audiobook bookmarks, then ebook locations, bookmarks and highlights,
 * then comic page locations. syncOfflineData is the single entry point and runs these steps in
 * that fixed order. Each step sits in its own try, so a step that throws does not stop the later
 * ones. Everything comes through Framework.instance: table helpers and data stores supply what was
 * stored offline, and framework.webService sends it. Whether stored data is removed after sending
 * differs by kind, as noted at each step.
 */
package com.soldavo.android.util

import android.database.Cursor
import android.text.TextUtils

import com.soldavo.android.bean.PlaybackRecord
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.OfflinePlaybackTableHelper.FailedPlaybackData
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.ResponseStatus

suspend fun syncOfflineData() {
    try {
        // Failures are swallowed with no retry in this call, and a step that throws partway has
        // already sent whatever came before the throw.
        playbackDataSync()
    } catch (t: Throwable) {

    }

    try {
        Framework.instance.audiobookDataManager.synchronizeAudiobookBookmarks()
    } catch (t: Throwable) {

    }

    try {
        eBookDataSync()
    } catch (t: Throwable) {

    }

    try {
        comicDataSync()
    } catch (t: Throwable) {

    }
}

private fun playbackDataSync() {
    val framework = Framework.instance
    val withAutoClose = framework.offlinePlaybackTableHelper

    // 1. bulk send cached playback offline data
    var cursor: Cursor? = null
    val list = mutableListOf<PlaybackRecord>()

    try {
        // Reads every row of the table. An exception during reading ends the loop but keeps the
        // records already added, and the finally block closes the cursor in both cases.
        cursor = withAutoClose.readableDatabase.query("Playbacks", null, null, null, null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val playbackRecord = PlaybackRecord()
                playbackRecord.circId = cursor.getLong(cursor.getColumnIndex("circ_id"))
                playbackRecord.contentId = cursor.getLong(cursor.getColumnIndex("con_id"))
                playbackRecord.segmentId = cursor.getLong(cursor.getColumnIndex("seg_id"))
                playbackRecord.source = cursor.getString(cursor.getColumnIndex("source"))
                playbackRecord.timestamp = cursor.getLong(cursor.getColumnIndex("time"))
                list.add(playbackRecord)
            }
        }
    } catch (t: Throwable) {

    } finally {
        try {
            cursor?.close()
        } catch (t: Throwable) {

        }
    }

    val w = framework.webService
    if (list.isNotEmpty()) {
        for (activeRecord in list) {
            // A row is deleted only when the response is a GenericResponse with status
            // OK_NO_RESPONSE. Any other response, null included, leaves the row to be sent again
            // on the next sync. An exception from sendPlayEvent is not caught here, so it ends
            // playbackDataSync and skips the failure and position steps.
            if ((w.sendPlayEvent(activeRecord) as? GenericResponse)?.status == ResponseStatus.OK_NO_RESPONSE) {
                try {
                    // The where clause matches all five stored values, so every row holding those
                    // same values is removed.
                    withAutoClose.writableDatabase.delete("Playbacks", "circ_id=? AND con_id=? AND seg_id=? AND source=? AND time=?",
                            arrayOf(activeRecord.circId.toString(), activeRecord.contentId.toString(),
                                    activeRecord.segmentId.toString(), activeRecord.source,
                                    activeRecord.timestamp.toString()))
                } catch (ignore: Throwable) {

                }
            }
        }
    }

    // 2. bulk send cached playback failures
    val failuresToSend = mutableListOf<FailedPlaybackData>()

    cursor = null
    try {
        cursor = withAutoClose.readableDatabase.query("FailedPlayback", null, null, null, null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val failedPlaybackData = FailedPlaybackData()
                // Columns are read by position: 0 is the content id, 1 the segment id and 2 the
                // error text.
                failedPlaybackData.contentId = cursor.getLong(0)
                val colSegmentId = cursor.getInt(1)
                // -1 marks a failure without a segment
                if (colSegmentId != -1) {
                    // For -1 the segment id stays unset on FailedPlaybackData and is passed to
                    // sendPlayFailure as it is.
                    failedPlaybackData.segmentId = cursor.getLong(1)
                }
                failedPlaybackData.error = cursor.getString(2)
                failuresToSend.add(failedPlaybackData)
            }
        }
    } catch (ignore: Throwable) {

    } finally {
        try {
            cursor?.close()
        } catch (ignore: Throwable) {

        }
    }

    try {
        // The table is cleared before any failure is sent, so these rows are not kept for another
        // try, whatever sendPlayFailure does. The clear still runs when the read above threw.
        withAutoClose.writableDatabase.delete("FailedPlayback", null, null)
    } catch (ignore: Throwable) {

    }

    if (failuresToSend.isNotEmpty()) {
        for (failedPlaybackData in failuresToSend) {
            w.sendPlayFailure(failedPlaybackData.contentId, failedPlaybackData.segmentId, true, failedPlaybackData.error)
        }
    }

    // 3. send playback positions
    val offlineList = framework.localPlaybackPositionTableHelper.fetchAllOfflinePositions(true)
    if (offlineList != null && offlineList.isNotEmpty()) {
        for (position in offlineList) {
            val contentId = position.contentId
            // Entries without a content id or without seconds are skipped, and the result of
            // setPlaybackPosition is not checked.
            if (contentId != null && position.seconds != null) {
                w.setPlaybackPosition(contentId, position.seconds)
            }
        }
    }
}

/**
 * Ebook data is sent per content id key. An exception from any web call is not caught here, so it
 * reaches syncOfflineData and skips every ebook item after it.
 */
private fun eBookDataSync() {
    val framework = Framework.instance
    val w = framework.webService
    val ebookDataStore = framework.ebookDataStore

    // last locations
    val lastLocations = ebookDataStore.getAllOfflineLastLocations(true)
    if (lastLocations != null && lastLocations.isNotEmpty()) {
        for ((key, value) in lastLocations) {

            // An empty reflowableCfi marks a fixed layout book, which is sent by page number;
            // otherwise the CFI string is sent. Both calls send percentComplete.
            if (TextUtils.isEmpty(value.reflowableCfi)) {
                w.setFixedLayoutEbookPlaybackPosition(key, value.fixedLayoutPageNumber, value.percentComplete)
            } else {
                w.setReflowableEbookPlaybackPosition(key, value.reflowableCfi, value.percentComplete)
            }
        }
    }

    // bookmarks
    val createdBookmarks = ebookDataStore.getAllOfflineCreatedBookmarks(true)
    if (createdBookmarks != null && createdBookmarks.isNotEmpty()) {
        for ((key, value) in createdBookmarks) {
            for (bookmark in value) {
                w.createEbookBookmark(key, bookmark)
            }
        }
    }

    val deletedBookmarks = ebookDataStore.getAllOfflineDeletedBookmarks(true)
    if (deletedBookmarks != null && deletedBookmarks.isNotEmpty()) {
        for (values in deletedBookmarks.values) {
            for (bookmark in values) {
                // A bookmark with an empty id gets no delete call. deleteEbookBookmark takes only
                // the bookmark, not the content key.
                if (!TextUtils.isEmpty(bookmark.id)) {
                    w.deleteEbookBookmark(bookmark)
                }
            }
        }
    }

    // highlights
    val createdHighlights = ebookDataStore.getAllOfflineCreatedHighlights(true)
    if (createdHighlights != null && createdHighlights.isNotEmpty()) {
        for (map in createdHighlights) {
            for (highlight in map.value) {
                // A highlight with an empty id is created under the map's key, and one that
                // already has an id is sent as an update.
                if (TextUtils.isEmpty(highlight.id)) {
                    w.createEbookHighlight(map.key, highlight)
                } else {
                    w.updateEbookHighlight(highlight)
                }
            }
        }
    }

    val deletedHighlights = ebookDataStore.getAllOfflineDeletedHighlights(true)
    if (deletedHighlights != null && deletedHighlights.isNotEmpty()) {
        for (values in deletedHighlights.values) {
            for (highlight in values) {
                // Unlike deleted bookmarks, deleted highlights are sent whatever their id.
                w.deleteEbookHighlight(highlight)
            }
        }
    }
}

private fun comicDataSync() {
    val framework = Framework.instance
    val w = framework.webService
    val comicDataStore = framework.comicDataStore
    val map = comicDataStore.allOfflineLastLocations
    // allSent starts as true, and any ErrorResponse or exception clears it. With an empty map
    // nothing is sent and deleteAllOfflineLastLocations still runs.
    var allSent = true
    for ((key, value) in map) {
        try {
            // The page is sent as page + 1, so stored page 0 is sent as 1. Each entry has its own
            // try, so one failure does not stop the rest.
            // A failed send comes back as an ErrorResponse rather than an exception.
            if (w.setPlaybackPosition(key, value.page + 1) is ErrorResponse) {
                allSent = false
            }
        } catch (t: Throwable) {
            allSent = false
        }
    }
    // Locations are kept for the next sync if any send failed.
    if (allSent) {
        comicDataStore.deleteAllOfflineLastLocations()
    }
}
