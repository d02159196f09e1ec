/*
 * Finishes a content item after Android's DownloadManager reports a finished entry, following one
 * of two paths chosen by kind. For audiobook, music, movie and television items, it checks the
 * status of every recorded entry and fails on any failed one. For music it then licenses the
 * just-finished track and queues the next track's DASH representations. Once every entry has
 * succeeded, it marks the item PROCESSING, caches bookmarks and playback position, saves cover
 * art, and reports the download so it can be marked COMPLETE. Other kinds are unzipped, parsed as
 * e-books where applicable, given their last location and cover art, then reported the same way.
 * The terminate flag, set through setTerminate, is read between steps so a stop request ends the
 * work without reaching COMPLETE.
 */
package com.soldavo.android.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.soldavo.android.bean.Comic;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.PlaybackPosition;
import com.soldavo.android.bean.Segment;
import com.soldavo.android.dash.DashLicenseManager;
import com.soldavo.android.dash.DashManifestProcessor;
import com.soldavo.android.dash.DashPlaybackData;
import com.soldavo.android.ebook.EbookDrmManagerFactory;
import com.soldavo.android.hls.BookmarkDataService;
import com.soldavo.android.service.Framework;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.sqlite.DownloadSQLManager;
import com.soldavo.android.sqlite.DownloadSQLiteHelper;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils;
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook;
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser;
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation;
import com.soldavo.android.util.DeviceConfiguration;
import com.soldavo.android.util.DownloadsUtilKt;
import com.soldavo.android.util.TimeUtil;
import com.soldavo.android.util.TitleUtilKt;
import com.soldavo.android.util.ZipUtil;
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager;
import com.soldavo.android.webservices.manager.rest.RestWSManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.apache.commons.io.IOUtils;

public final class DownloadPostProcessor {
    private final DownloadManager downloadManager;
    private final DownloadSQLManager downloadSQLManager;
    private final DeviceConfiguration deviceConfiguration;
    private final DownloadService context;
    private final FrameworkService frameworkService;
    private final RestWSManager restWSManager;
    /**
     * Read by process before each long step; once true, process returns at the next check, or
     * skips the remaining steps, without marking the item COMPLETE. Only setTerminate changes it
     * after construction.
     */
    private boolean terminate;

    public DownloadPostProcessor(final DownloadService context, final FrameworkService frameworkService) {
        this.context = context;
        this.frameworkService = frameworkService;
        this.deviceConfiguration = frameworkService.getDeviceConfiguration();
        this.downloadSQLManager = new DownloadSQLiteHelper(context, "com.soldavo.android.sqlite.DownloadSQLiteHelper", null, 3);
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.restWSManager = frameworkService.getRestWsManager();
        this.terminate = false;
    }

    /**
     * downloadId is the entry that just finished. For music it also picks the track to license.
     * Returns quietly when no ids are recorded. Throws on a failed entry, an empty status query, a
     * missing matching track, failed DRM, or an answer other than 204 from incrementDownload.
     */
    public final void process(final Content content, final long downloadId) throws Throwable {
        if (KindName.AUDIOBOOK.equals(content.getKindName())
            || KindName.MUSIC.equals(content.getKindName())
            || KindName.MOVIE.equals(content.getKindName())
            || KindName.TELEVISION.equals(content.getKindName())
        ) {
            if (!this.terminate) {
                // An empty array means nothing is tracked for this content, for example after a
                // completed run removed its ids, so there is nothing to finish.
                long[] downloadIds = downloadSQLManager.getDownloadIds(content.getId());
                if (downloadIds.length == 0) {
                    return;
                }

                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadIds));

                // Counts only the rows DownloadManager still has for these ids, so ids whose
                // entries were removed are not expected.
                int expected = cursor.getCount();
                // tracks is the number of music tracks queued so far. A track can have several
                // entries, so it can be less than expected.
                int tracks = 0;
                int success = 0;
                int errors = 0;

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    throw new Exception("UNABLE TO LOCATION DOWNLOAD INFORMATION!");
                }

                // Pending, running and paused entries count as neither success nor error. That is
                // why success can stay below expected while later entries are still in flight.
                do {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        success++;
                    } else if (DownloadManager.STATUS_FAILED == status) {
                        errors++;
                    }
                    if (KindName.MUSIC.equals(content.getKindName())) {
                        // indexOf gives -1 when no segment matches, so the +1 yields 0 and tracks
                        // is unchanged. Entries matching the segment at index 2 raise tracks to at
                        // least 3.
                        tracks = Math.max(tracks, content.segments.indexOf(findMatchingTrack(content, cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) + 1);
                    }
                } while (cursor.moveToNext());
                cursor.close();

                // A single failed entry fails the whole item before any file is renamed or any
                // license is requested.
                if (errors > 0) {
                    throw new Exception("Failed to download item for content id: " + content.getId());
                } else {
                    String downloadLocation = this.downloadSQLManager.getDownloadLocation(content.getId());

                    if (KindName.MUSIC.equals(content.getKindName())) {
                        // Only the entry that just finished is examined here; its source URI
                        // decides which segment is licensed.
                        cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                        cursor.moveToFirst();

                        String filePathUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                        cursor.close();
                        Segment segment = this.findMatchingTrack(content, filePathUrl);
                        if (segment == null) {
                            throw new Exception("Failed to find a matching segment for contentId: " + content.getId());
                        }

                        OfflineLicenseCallback callback = new OfflineLicenseCallback();
                        DashLicenseManager dashLicenseManager = new DashLicenseManager(Framework.instance.webService);
                        // The license arrives asynchronously through the callback, which only
                        // flips its success flag, so this thread has to poll for it.
                        dashLicenseManager.downloadOfflineLicenseForMusicTrack(Framework.instance.playableContentDataStore.get(content.getId()), TitleUtilKt.segmentListToTrackList(Collections.singletonList(segment)).get(0), callback);

                        // Checks the flag after each 3 s sleep, at most three times, so it waits
                        // about 9 s at most and stops early once onPrepared has run. A license
                        // that arrives after the third check is treated as a failure.
                        int counter = 0;
                        while (counter++ < 3) {
                            Thread.sleep(3000);
                            if (callback.success) {
                                break;
                            }
                        }

                        if (callback.success) {
                            // fetchDownloadUri throws unless this entry's status is successful, so
                            // renaming only happens to a completed file.
                            DownloadsUtilKt.removeHooplaExtension(new File(this.fetchDownloadUri(downloadId)));
                        } else {
                            throw new Exception("FAILED TO ACQUIRE DRM RIGHTS!");
                        }

                        // Percentage of segments finished, truncated by the int cast. For example,
                        // 4 successful entries of 10 segments gives 40, and 1 of 3 gives 33.
                        this.downloadSQLManager.updateMusicDownloadProgress(content.getId(), (int) ((success / (double) content.segments.size()) * 100));

                        // Tracks are queued one at a time, in order, so segments.get(tracks) is
                        // the next track, zero-based: 3 tracks queued of 10 segments gives index
                        // 3, titled "Track 4". The return leaves the
                        // finishing steps for the pass after the last track.
                        if (content.segments.size() > tracks) {
                            String segmentName = (content.segments.get(tracks)).mediaKey;
                            String mpdFilePath = downloadLocation + '/' + segmentName;

                            DownloadRequestBuilder downloadRequestBuilder = new DownloadRequestBuilder();

                            DashManifestProcessor dashManifestProcessor = new DashManifestProcessor();
                            // The next segment's manifest is fetched to mpdFilePath and split into
                            // representations. Each representation becomes its own entry, recorded
                            // under the content id, so the next call's status check counts it.
                            List<DashManifestProcessor.DashRepresentation> representations = dashManifestProcessor.downloadAndExtractRepresentations(segmentName, mpdFilePath);
                            for (DashManifestProcessor.DashRepresentation representation : representations) {
                                DownloadManager.Request request = downloadRequestBuilder.buildRequest(
                                    content.getTitle() + " - Track " + (tracks + 1),
                                    Uri.parse(representation.getDownloadUrl()),
                                    Uri.fromFile(DownloadsUtilKt.addHooplaExtension(representation.getLocalFile()))
                                );
                                long id = downloadManager.enqueue(request);
                                downloadSQLManager.addDownloadId(content.getId(), id);
                            }
                            return;
                        }
                    } else {
                        // Non-music streamed kinds are handled as one finished file, which is
                        // renamed here once it is confirmed successful.
                        DownloadsUtilKt.removeHooplaExtension(new File(this.fetchDownloadUri(downloadId)));
                    }

                    // Only true when every remaining entry succeeded; otherwise a later call
                    // finishes the item. Music reaches this point only after no next track is left
                    // to queue.
                    if (success >= expected) {
                        // Moves the service to the foreground with a notification titled with the
                        // content, for the finishing steps that follow.
                        context.startForeground(
                            2131427763,
                            new NotificationCompat.Builder(context, "playback_controls_notification_channel")
                                .setContentTitle(context.getString(2131887039))
                                .setContentText(content.getTitle())
                                .setSmallIcon(2131231053)
                                .build()
                        );

                        downloadSQLManager.updateDownloadStatus(content.getId(), DownloadStatus.PROCESSING);
                        context.sendBroadcast(new Intent(Constants.ACTION_STATUS)
                            .putExtra(Constants.EXTRA_CONTENT_ID, content.getId())
                            .putExtra(Constants.EXTRA_DOWNLOAD_STATUS, DownloadStatus.PROCESSING)
                        );

                        if (!this.terminate) {
                            if (!KindName.MUSIC.equals(content.getKindName())) {
                                PlaybackWSManager playbackWsManager = frameworkService.getPlaybackWSManager();
                                // audiobook bookmarks
                                if (KindName.AUDIOBOOK.equals(content.getKindName())) {
                                    // Server bookmarks replace the local ones: the local set is
                                    // deleted, then each returned bookmark is stored. This only
                                    // happens on a 200 answer with data. Any error is swallowed,
                                    // so missing bookmarks never fail the download.
                                    try {
                                        WSAsyncTask.ServerResponse<List<Integer>> bookmarks = playbackWsManager.getAudioBookmarks(content.getId().toString());
                                        if (bookmarks != null && 200 == bookmarks.getStatusCode() && bookmarks.getData() != null) {
                                            BookmarkDataService bookmarkDataService = frameworkService.getBookmarkDataService();
                                            bookmarkDataService.delete(content.getId().toString());
                                            for (Integer bookmark : bookmarks.getData()) {
                                                bookmarkDataService.store(content.getId().toString(), bookmark);
                                            }
                                        }
                                    } catch (Throwable e) {
                                        // just keep going
                                    }
                                }
                                // The position is saved only on a 200 answer with data. Errors are
                                // ignored, as they are for bookmarks.
                                try {
                                    WSAsyncTask.ServerResponse<PlaybackPosition> position = playbackWsManager.getPosition(content.getId().toString());
                                    if (position != null && 200 == position.getStatusCode() && position.getData() != null) {
                                        frameworkService.getPlaybackPositionDataService().save(position.getData(), false);
                                    }
                                } catch (Throwable e) {
                                    // just keep going
                                }
                            }

                            if (!this.terminate) {
                                InputStream inputStream = null;
                                FileOutputStream fileOutputStream = null;
                                // The cover image is written as mediaKey.jpeg in the download
                                // folder. Any failure skips the cover, and both streams are closed
                                // quietly whether they opened or not.
                                try {
                                    String coverArtUrl;
                                    if (KindName.AUDIOBOOK.equals(content.getKindName())) {
                                        coverArtUrl = deviceConfiguration.getAudiobookCoverArt(content.getArtKey());
                                    } else if (KindName.MUSIC.equals(content.getKindName())) {
                                        coverArtUrl = deviceConfiguration.getMusicCoverArt(content.getArtKey());
                                    } else {
                                        coverArtUrl = deviceConfiguration.getVideoCoverArt(content.getArtKey());
                                    }
                                    inputStream = new URL(coverArtUrl).openStream();
                                    fileOutputStream = new FileOutputStream(new File(downloadLocation, content.mediaKey + ".jpeg"));
                                    IOUtils.copy(inputStream, fileOutputStream);
                                } catch (Throwable e) {
                                    // just keep going
                                } finally {
                                    IOUtils.closeQuietly(fileOutputStream);
                                    IOUtils.closeQuietly(inputStream);
                                }

                                if (!this.terminate) {
                                    // Reports the finished download against the circulation
                                    // record. Only 204 counts as success; the removals then use
                                    // the downloadIds array read at the start of this call. On any
                                    // other answer, the server's message is thrown as a
                                    // DownloadException when present, otherwise a bare Exception,
                                    // and this method leaves the stored status at PROCESSING.
                                    WSAsyncTask.ServerResponse<Void> response = restWSManager.incrementDownload(content.getCircRecord().circId);
                                    if (response != null && 204 == response.getStatusCode()) {
                                        downloadSQLManager.removeDownloadIdsFor(content.getId());
                                        downloadManager.remove(downloadIds);
                                        downloadSQLManager.updateDownloadStatus(content.getId(), DownloadStatus.COMPLETE);
                                        publishBroadcast(content.getId(), DownloadStatus.COMPLETE);
                                    } else {
                                        if (response != null && !TextUtils.isEmpty(response.getErrorMessage())) {
                                            throw new DownloadException(response.getErrorMessage());
                                        }
                                        throw new Exception();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The remaining kinds arrive as a single archive, so there is no per-entry status
            // loop; the archive entry itself is checked by fetchDownloadUri.
            if (this.terminate) {
                return;
            }
            long[] downloadIds = this.downloadSQLManager.getDownloadIds(content.getId());
            if (downloadIds.length == 0) {
                return;
            }
            this.context.startForeground(
                2131427763,
                new NotificationCompat.Builder(this.context, "playback_controls_notification_channel")
                    .setContentTitle(this.context.getString(2131887039))
                    .setContentText(content.getTitle())
                    .setSmallIcon(2131231053)
                    .build()
            );
            this.downloadSQLManager.updateDownloadStatus(content.getId(), DownloadStatus.PROCESSING);

            this.context.sendBroadcast(
                new Intent(Constants.ACTION_STATUS)
                    .putExtra(Constants.EXTRA_CONTENT_ID, content.getId())
                    .putExtra(Constants.EXTRA_DOWNLOAD_STATUS, DownloadStatus.PROCESSING)
            );

            String downloadLocation = this.downloadSQLManager.getDownloadLocation(content.getId());

            // Throws when the entry is missing or not successful, before anything is unzipped.
            File downloadFile = new File(fetchDownloadUri(downloadId));

            ZipUtil zipUtil = new ZipUtil(this.downloadSQLManager);
            // Extracts the archive into the content's download folder, passing the database
            // manager and content id to the unzip helper.
            zipUtil.unzip(downloadFile, downloadLocation, content.getId(), true);
            if (this.terminate) {
                return;
            }
            if (TitleUtilKt.isPlayedAsEbook(content)) {
                EPUBParser.EpubInfo epubInfo = new EPUBParser.EpubInfo(downloadLocation,
                    content.isFixedLayout(), content.isReadAlong());
                // A null result from the parser stores nothing and processing continues.
                EBook book = new EPUBParser(EbookDrmManagerFactory.newInstance(content)).parse(epubInfo);
                if (book != null) {
                    frameworkService.getEbookDataManager().storeEbook(content.getId(), book);
                }
            }
            if (this.terminate) {
                return;
            }
            if (TitleUtilKt.isPlayedAsEbook(content)) {
                // runBlocking drives the suspending getBookmarks call and blocks this thread until
                // it completes.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> frameworkService.getEbookDataManager().getBookmarks(content.getId(), continuation));
            }
            try {
                WSAsyncTask.ServerResponse<PlaybackPosition> position =
                    frameworkService.getPlaybackWSManager().getPosition(content.getId().toString());
                if (position != null && 200 == position.getStatusCode() && position.getData() != null) {
                    if (TitleUtilKt.isPlayedAsEbook(content)) {
                        PlaybackPosition p = position.getData();
                        // Converts the server position into a reading location: the timestamp goes
                        // from milliseconds to seconds, and the spine index is derived from the
                        // CFI string.
                        LastLocation lastLocation = new LastLocation(
                            TimeUtil.millisecondsToSeconds(p.timestamp), p.seconds, p.cfi,
                            CfiUtils.getSpineIndexForCfi(p.cfi), -1, -1, 0);
                        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> frameworkService.getEbookDataManager().storeLastLocation(content.getId(), lastLocation, continuation));
                    } else if (TitleUtilKt.isPlayedAsComic(content)) {
                        PlaybackPosition p = position.getData();
                        Comic.Location l = new Comic.Location();
                        l.setContentId(content.getId().toString());
                        // For comics, the position's seconds field is stored as the page number.
                        l.setPage(p.seconds);
                        frameworkService.getComicDataService().storeLastLocation(content.getId().toString(), l);
                    }
                }
            } catch (Throwable e) {
                // just keep going
            }

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            // Cover art is fetched only for comics and e-books. Failures are swallowed, as on the
            // streamed path.
            try {
                String coverArtUrl;
                if (KindName.COMIC.equals(content.getKindName())) {
                    coverArtUrl = deviceConfiguration.getComicCoverArt(content.getArtKey());
                } else if (KindName.EBOOK.equals(content.getKindName())) {
                    coverArtUrl = deviceConfiguration.getEbookCoverArt(content.getArtKey());
                } else {
                    coverArtUrl = "";
                }
                inputStream = new URL(coverArtUrl).openStream();
                fileOutputStream = new FileOutputStream(new File(downloadLocation, content.mediaKey + ".jpeg"));
                IOUtils.copy(inputStream, fileOutputStream);
            } catch (Throwable e) {
                // just keep going
            } finally {
                IOUtils.closeQuietly(fileOutputStream);
                IOUtils.closeQuietly(inputStream);
            }

            if (this.terminate) {
                return;
            }

            // Same completion rule as the streamed path: only 204 marks the item COMPLETE. This
            // path does not remove the DownloadManager entries or the stored ids.
            WSAsyncTask.ServerResponse<Void> response = restWSManager.incrementDownload(content.getCircRecord().circId);
            if (response != null && 204 == response.getStatusCode()) {
                this.downloadSQLManager.updateDownloadStatus(content.getId(), DownloadStatus.COMPLETE);
                publishBroadcast(content.getId(), DownloadStatus.COMPLETE);
            } else {
                String error = "Failed to increment download counter";
                // A non-empty server message replaces the default text and is thrown as a
                // DownloadException instead of a plain Exception.
                if (response != null && !TextUtils.isEmpty(response.getErrorMessage())) {
                    error = response.getErrorMessage();
                    throw new DownloadException(error);
                }
                throw new Exception(error);
            }
        }
    }

    /**
     * Only changes the flag that process reads between steps; entries already queued in
     * DownloadManager are left as they are.
     */
    public final void setTerminate(boolean terminate) {
        this.terminate = terminate;
    }

    /**
     * Queries the single entry by id and throws a plain Exception when there is no row or its
     * status is not successful. The local URI column is parsed as a URI, which callers pass to new
     * File, so it must be an absolute file URI.
     */
    private URI fetchDownloadUri(long downloadId) throws Throwable {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (!cursor.moveToFirst() || DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            cursor.close();
            throw new Exception();
        }
        URI downloadUri = URI.create(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        cursor.close();
        return downloadUri;
    }

    /**
     * Sends the same ACTION_STATUS intent that process builds inline, carrying the content id and
     * status extras.
     */
    private void publishBroadcast(final Long contentId, final DownloadStatus status) {
        Intent intent = new Intent(Constants.ACTION_STATUS);
        intent.putExtra(Constants.EXTRA_CONTENT_ID, contentId);
        intent.putExtra(Constants.EXTRA_DOWNLOAD_STATUS, status);
        context.sendBroadcast(intent);
    }

    /**
     * Compares every path segment of the URL with every segment's mediaKey and returns the first
     * match in content order. For a path of /a/KEY/x, the segment whose mediaKey is KEY is
     * returned. Returns null when nothing matches, and throws when the URL has no path segments.
     */
    private static Segment findMatchingTrack(Content content, String fileUrl) throws Throwable {
        Uri uri = Uri.parse(fileUrl);
        List<String> list = uri.getPathSegments();
        if (list == null || list.size() == 0) {
            throw new Exception("Invalid download URL!!");
        }

        for (Segment segment : content.segments) {
            for (String path : list) {
                if (path.equals(segment.mediaKey)) {
                    return segment;
                }
            }
        }
        return null;
    }

    /**
     * Only records success; onError leaves the flag false, so the polling loop in process runs out
     * its three checks and fails.
     */
    private final class OfflineLicenseCallback implements DashLicenseManager.Callback {
        /**
         * volatile so the thread polling in process sees the write made by whichever thread runs
         * onPrepared.
         */
        private volatile boolean success = false;

        @Override
        public void onError(final String message) {

        }

        @Override
        public void onPrepared(final DashPlaybackData data) {
            success = true;
        }
    }
}
