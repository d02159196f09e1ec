/*
 * Records one play of an item by building a PlaybackRecord. When the network is up, the record is
 * sent through the playback web service manager; otherwise it is written as a row in the local
 * Playbacks table.
 */
package com.soldavo.android.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.soldavo.android.audio.PlaylistItem;
import com.soldavo.android.bean.PlaybackRecord;
import com.soldavo.android.task.v2.WSAsyncTask;

@SuppressWarnings({"unused"})
public final class SendPlayEventTask extends WSAsyncTask<Void>
{
    private final Long contentId;
    private final Long segmentId;
    private final boolean downloaded;
    private final String userAgentPostfix;

    public SendPlayEventTask(PlaylistItem playlistItem)
    {
        // Maps the item's circ id and sub id to the content and segment ids, with no user agent
        // postfix.
        this(playlistItem.getCircId(), playlistItem.getSubId(), playlistItem.isDownloaded(), null);
    }

    public SendPlayEventTask(Long contentId, Long segmentId, boolean downloaded, String userAgentPostfix)
    {
        // No callback is given, so WSAsyncTask.onPostExecute finds none and the null result is
        // never reported.
        super(null);

        this.contentId = contentId;
        this.segmentId = segmentId;
        this.downloaded = downloaded;
        this.userAgentPostfix = userAgentPostfix;
    }

    @Override
    protected final ServerResponse<Void> execute()
    {
        PlaybackRecord playbackRecord = new PlaybackRecord();
        playbackRecord.setCircId(contentId);
        playbackRecord.setSegmentId(segmentId);
        playbackRecord.setUserAgentPostfix(userAgentPostfix);
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        playbackRecord.setTimestamp(System.currentTimeMillis() / 1000L);
        // L for a downloaded play, S otherwise.
        playbackRecord.setSource(downloaded ? "L" : "S");

        if (service.isNetworkAvailable())
        {
            service.getPlaybackWSManager().addPlay(playbackRecord);
        }
        else
        {
            // Only circ_id, seg_id, source and time are written to the offline row.
            SQLiteDatabase db = service.getOfflinePlaybackTableHelper().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("circ_id", playbackRecord.getCircId());
            contentValues.put("seg_id", playbackRecord.getSegmentId());
            contentValues.put("source", playbackRecord.getSource());
            contentValues.put("time", playbackRecord.getTimestamp());
            db.insert("Playbacks", null, contentValues);

            db.close();
        }

        return null;
    }
}
