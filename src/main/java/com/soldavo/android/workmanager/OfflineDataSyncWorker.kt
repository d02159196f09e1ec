/*
 * Pushes locally queued offline activity to the server in three independent try blocks: audio
 * plays, play failures and positions; audio bookmarks; then ebook positions, bookmarks and
 * highlights. Each block gets its own framework service from the factory and calls the managers
 * one item at a time. An exception ends only the block it occurs in, so later blocks still run.
 * Only plays answered with HTTP 204 are deleted from the local table here. The worker reports
 * success in every case, so WorkManager never retries it on failure.
 */
package com.soldavo.android.workmanager

import android.content.Context
import android.text.TextUtils
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.soldavo.android.bean.Bookmark
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.FrameworkServiceFactory
import com.soldavo.android.sqlite.LocalPlaybackPositionTableHelper
import com.soldavo.android.sqlite.OfflinePlaybackTableHelper
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class OfflineDataSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // The work runs on the IO dispatcher in its own scope, and doWork waits for it below, so
        // it returns only after all three blocks have finished.
        val syncJob = CoroutineScope(Dispatchers.IO).async {
            try {
                val frameworkService = FrameworkServiceFactory.newInstance()
                val context = frameworkService.context
                val offlinePlaybackTableHelper = OfflinePlaybackTableHelper(context)
                val offlinePlaybackItems = offlinePlaybackTableHelper.allPlaybacks
                val playbackWSManager = frameworkService.playbackWSManager
                val restWsManager = frameworkService.restWsManager
                // Plays are sent one after another, in the order the helper returns them.
                if (offlinePlaybackItems.isNotEmpty()) {
                    for (lastPlayback in offlinePlaybackItems) {
                        val response = playbackWSManager.addPlay(lastPlayback)
                        // A null response or any status other than 204 (for example 500) leaves
                        // the row in place, so the play is sent again on the next run.
                        if (response != null && HttpURLConnection.HTTP_NO_CONTENT == response.statusCode) {
                            // The row is found by circId, segmentId, source and timestamp
                            // together.
                            offlinePlaybackTableHelper.deletePlaybackItem(lastPlayback.circId, lastPlayback.segmentId, lastPlayback.source, lastPlayback.timestamp)
                        }
                    }
                }
                // Failures are sent without checking any response, and nothing in this loop
                // removes them from the table.
                val playbackFailures = offlinePlaybackTableHelper.getPlaybackFailures(true)
                if (playbackFailures.isNotEmpty()) {
                    for (playbackFailure in playbackFailures) {
                        restWsManager.sendPlayFailure(playbackFailure.contentId, playbackFailure.segmentId, true, playbackFailure.error)
                    }
                }
                val playbackPositionTableHelper = LocalPlaybackPositionTableHelper(context, "PlaybackPosition", null, 6)
                val playbackPositions: List<PlaybackPosition> = playbackPositionTableHelper.fetchAllOfflinePositions(true)
                if (playbackPositions.isNotEmpty()) {
                    for (playbackPosition in playbackPositions) {
                        // A position that lacks either contentId or seconds is skipped and never
                        // sent.
                        if (playbackPosition.contentId != null && playbackPosition.seconds != null) {
                            playbackWSManager.setPosition(playbackPosition.contentId.toString(), playbackPosition.seconds)
                        }
                    }
                }
            } catch (ex: Throwable) {
            }
            // Separate try block, so a failure in the playback block above does not stop the
            // bookmark sync.
            try {
                val frameworkService = FrameworkServiceFactory.newInstance()

                val bookmarkService = frameworkService.bookmarkDataService
                val playbackWSManager = frameworkService.playbackWSManager

                val modifiedBookmarks: List<Bookmark> = bookmarkService.fetchAll()
                if (modifiedBookmarks.isNotEmpty()) {
                    for (modifiedBookmark in modifiedBookmarks) {
                        // The same call serves modified and deleted bookmarks; the last argument
                        // is false here and true for deleted ones below.
                        playbackWSManager.modifyAudioBookmark(
                                modifiedBookmark.contentId.toString(),
                                modifiedBookmark.position, false)
                    }
                }

                val deletedBookmarks: List<Bookmark> = bookmarkService.fetchAllOfflineDeletedBookmarks(true)
                if (deletedBookmarks.isNotEmpty()) {
                    for (deletedBookmark in deletedBookmarks) {
                        // Deleted bookmarks go through modifyAudioBookmark with the flag set to
                        // true, keeping their contentId and position.
                        playbackWSManager.modifyAudioBookmark(deletedBookmark.contentId
                                .toString(), deletedBookmark.position, true)
                    }
                }
            } catch (ex: Throwable) {
            }

            // Ebooks
            try {
                val frameworkService = FrameworkServiceFactory.newInstance()
                // The ebook store comes from Framework.instance, not from the factory-made service
                // used for the network managers.
                val ebookDataManager = Framework.instance.ebookDataStore
                val playbackWSManager = frameworkService.playbackWSManager
                val graphQLWSManager = frameworkService.graphQlWsManager
                val lastLocations = ebookDataManager.getAllOfflineLastLocations(true)
                // Each ebook getter result is null-checked before use, and the loops run over map
                // entries keyed by content id.
                if (lastLocations != null && lastLocations.isNotEmpty()) {
                    for ((cid, lastLocation) in lastLocations) {
                        // A null or empty reflowableCfi selects the fixed-layout call with a page
                        // number; otherwise the CFI is sent. Both calls also send percentComplete.
                        if (TextUtils.isEmpty(lastLocation.reflowableCfi)) {
                            playbackWSManager.setFixedEbookPosition(cid.toString(), lastLocation.fixedLayoutPageNumber, lastLocation.percentComplete)
                        } else {
                            playbackWSManager.setReflowableEbookPosition(cid.toString(), lastLocation.reflowableCfi, lastLocation.percentComplete)
                        }
                    }
                }
                val createBookmarks = ebookDataManager.getAllOfflineCreatedBookmarks(true)
                if (createBookmarks != null && createBookmarks.isNotEmpty()) {
                    for ((cid, bookmarks) in createBookmarks) {
                        for (bookmark in bookmarks) {
                            graphQLWSManager.createEbookBookmark(cid, bookmark)
                        }
                    }
                }
                val deleteBookmarks = ebookDataManager.getAllOfflineDeletedBookmarks(true)
                if (deleteBookmarks != null && deleteBookmarks.isNotEmpty()) {
                    for (bookmarks in deleteBookmarks.values) {
                        for (bookmark in bookmarks) {
                            // A deleted bookmark without an id is skipped; the delete call takes
                            // only the bookmark, with no content id.
                            if (!TextUtils.isEmpty(bookmark.id)) {
                                graphQLWSManager.deleteEbookBookmark(bookmark)
                            }
                        }
                    }
                }
                val createHighlights = ebookDataManager.getAllOfflineCreatedHighlights(true)
                if (createHighlights != null && createHighlights.isNotEmpty()) {
                    for ((cid, highlights) in createHighlights) {
                        for (highlight in highlights) {
                            // A highlight with no id is created under its content id; one that
                            // already has an id is sent as an update.
                            if (TextUtils.isEmpty(highlight.id)) {
                                graphQLWSManager.createEbookHighlight(cid, highlight)
                            } else {
                                graphQLWSManager.updateEbookHighlight(highlight)
                            }
                        }
                    }
                }
                val deleteHighlights = ebookDataManager.getAllOfflineDeletedHighlights(true)
                if (deleteHighlights != null && deleteHighlights.isNotEmpty()) {
                    for (highlights in deleteHighlights.values) {
                        for (highlight in highlights) {
                            graphQLWSManager.deleteEbookHighlight(highlight)
                        }
                    }
                }
            } catch (ex: Throwable) {
            }
        }
        // Any exception from the job is swallowed here, so the result below is always success.
        try {
            syncJob.await()
        } catch (ignore: Throwable) {
        }
        return Result.success()
    }
}
