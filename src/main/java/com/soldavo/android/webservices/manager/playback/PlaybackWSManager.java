/*
 * Declares server calls for saving and reading audio and ebook playback positions, checking and
 * keeping alive a playback session, recording a play, and listing, adding or deleting audio
 * bookmarks.
 */
package com.soldavo.android.webservices.manager.playback;

import com.soldavo.android.bean.PlaybackPosition;
import com.soldavo.android.bean.PlaybackRecord;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface PlaybackWSManager
{
    ServerResponse<PlaybackPosition> getPosition(String circId);

    ServerResponse<Void> setPosition(String circId, int seconds);

    ServerResponse<Void> setReflowableEbookPosition(String circId, String position, int percentComplete);

    ServerResponse<Void> setFixedEbookPosition(String circId, int page, int percentComplete);

    /**
     * In PlaybackWSManagerImpl a negative seconds value is left out of the posted form.
     */
    ServerResponse<PlaybackPosition> checkSession(Long circId, int seconds, boolean takeOverSession);

    /**
     * Yields only the session's seconds; PlaybackWSManagerImpl turns a seconds of 0 into -1, so no
     * seconds field is posted.
     */
    ServerResponse<Integer> maintainSession(Long circId, int seconds);

    ServerResponse<Void> addPlay(PlaybackRecord playbackRecord);

    ServerResponse<List<Integer>> getAudioBookmarks(String circId);

    ServerResponse<List<Integer>> modifyAudioBookmark(String circId, int seconds, boolean delete);
}
