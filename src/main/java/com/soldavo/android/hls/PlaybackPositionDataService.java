package com.soldavo.android.hls;

import com.soldavo.android.bean.PlaybackPosition;

import java.util.List;

/**
 * Playback positions kept on the device (LocalPlaybackPositionTableHelper), one per content.
 */
public interface PlaybackPositionDataService {

    /**
     * Never null; with nothing stored the position carries the content id and 0 seconds.
     */
    PlaybackPosition fetch(Long contentId);

    void save(PlaybackPosition playbackPosition, boolean modifiedOffline);

    List<PlaybackPosition> fetchAllOfflinePositions(boolean clearAfter);
}
