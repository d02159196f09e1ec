/*
 * Sends one playback error report off the main thread by passing the four constructor values to
 * PlaybackErrorUtil.reportPlaybackError.
 */
package com.soldavo.android.task;

import android.os.AsyncTask;

import com.soldavo.android.util.PlaybackErrorUtil;

public final class ReportPlaybackErrorTask extends AsyncTask<Object, Object, Object>
{
    private final String error;
    private final Long   contentId;
    private final Long   segmentId;
    private final boolean offline;

    public ReportPlaybackErrorTask(Long contentId, Long segmentId, boolean offline, String error)
    {
        this.contentId = contentId;
        this.segmentId = segmentId;
        this.offline = offline;
        this.error = error;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        PlaybackErrorUtil.reportPlaybackError(contentId, segmentId, offline, error);
        // There is no onPostExecute, so the caller never learns the outcome.
        return null;
    }
}
