/*
 * Holds one playback failure's content id, segment id and error text in public fields.
 */
package com.soldavo.android.sqlite;

public final class OfflinePlaybackTableHelper$FailedPlaybackData {
    public Long contentId;
    public String error;
    public Long segmentId;
}
