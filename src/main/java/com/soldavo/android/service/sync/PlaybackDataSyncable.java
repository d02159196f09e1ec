/*
 * Uploads playback data kept while offline, in three passes. First every row of the local
 * "Playbacks" table is read into a PlaybackRecord and sent with addPlay, and a row is removed only
 * when the server answers 204. Next, each recorded playback failure is reported through the REST
 * manager. Last, each stored offline position that has both a content id and seconds is sent with
 * setPosition. Plays that fail to upload stay in the table for a later sync.
 */
package com.soldavo.android.service.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldavo.android.bean.PlaybackPosition;
import com.soldavo.android.bean.PlaybackRecord;
import com.soldavo.android.hls.PlaybackPositionDataService;
import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.FrameworkServiceFactory;
import com.soldavo.android.sqlite.LocalPlaybackPositionTableHelper;
import com.soldavo.android.sqlite.OfflinePlaybackTableHelper;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager;
import com.soldavo.android.webservices.manager.rest.RestWSManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public final class PlaybackDataSyncable implements OfflineSyncable
{
    @Override
    public final void sync()
    {
        new FrameworkServiceFactory();
        FrameworkService frameworkService = new DefaultFrameworkService();

        Context context = frameworkService.getContext();
        OfflinePlaybackTableHelper offlinePlaybackTableHelper = new OfflinePlaybackTableHelper(context);

        PlaybackPositionDataService playbackPositionDataService = new LocalPlaybackPositionTableHelper(context, "PlaybackPosition", null, 6);

        SQLiteDatabase db = offlinePlaybackTableHelper.getReadableDatabase();
        // Reads all columns of every row, with no filter or ordering.
        Cursor cursor = db.query("Playbacks", null, null, null, null, null, null);
        List<PlaybackRecord> plays = new ArrayList<PlaybackRecord>();
        while (cursor.moveToNext())
        {
            PlaybackRecord payload = new PlaybackRecord();
            payload.setCircId(cursor.getLong(cursor.getColumnIndex("circ_id")));
            payload.setSegmentId(cursor.getLong(cursor.getColumnIndex("seg_id")));
            payload.setSource(cursor.getString(cursor.getColumnIndex("source")));
            payload.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
            plays.add(payload);
        }
        // Cursor and database are closed before any network call, so no read handle stays open
        // during the uploads.
        cursor.close();
        db.close();

        PlaybackWSManager playbackWSManager = frameworkService.getPlaybackWSManager();
        RestWSManager restWSManager = frameworkService.getRestWsManager();

        if (plays.size() > 0)
        {
            for (PlaybackRecord payload : plays)
            {
                WSAsyncTask.ServerResponse<Void> response = playbackWSManager.addPlay(payload);
                // Only 204 counts as success; a null response or any other status code keeps the
                // row.
                if (response != null && HttpURLConnection.HTTP_NO_CONTENT == response.getStatusCode())
                {
                    // remove the synced play from the offline table
                    Long circId = payload.getCircId();
                    Long segmentId = payload.getSegmentId();
                    String source = payload.getSource();
                    Long timestamp = payload.getTimestamp();
                    // A writable handle is opened and closed for each row that is deleted.
                    SQLiteDatabase writableDb = offlinePlaybackTableHelper.getWritableDatabase();
                    // Rows are matched on all four stored values, so a single success also removes
                    // any identical duplicate rows.
                    writableDb.delete("Playbacks", "circ_id=? AND seg_id=? AND source=? AND time=?",
                            new String[]{circId.toString(), segmentId.toString(), source, timestamp.toString()});
                    writableDb.close();
                }
            }
        }

        List<OfflinePlaybackTableHelper.FailedPlaybackData> failures = offlinePlaybackTableHelper.getPlaybackFailures(true);
        if (failures.size() > 0)
        {
            for (OfflinePlaybackTableHelper.FailedPlaybackData failedPlaybackPayload : failures)
            {
                // Each failure is sent with its content id, segment id and error, with true as the
                // third argument.
                restWSManager.sendPlayFailure(
                        failedPlaybackPayload.contentId,
                        failedPlaybackPayload.segmentId,
                        true,
                        failedPlaybackPayload.error
                );
            }
        }

        List<PlaybackPosition> positions = playbackPositionDataService.fetchAllOfflinePositions(true);
        if (positions.size() > 0)
        {
            for (PlaybackPosition position : positions)
            {
                // Positions missing a content id or seconds are skipped.
                if (position.contentId != null && position.seconds != null)
                {
                    playbackWSManager.setPosition(position.contentId.toString(), position.seconds);
                }
            }
        }
    }
}
