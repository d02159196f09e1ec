/*
 * Mutable holder for a failed playback's content id, segment id and error text.
 */
package o.com.soldavo.android.sqlite;

public final class OfflinePlaybackTableHelper$FailedPlaybackData {
    public Long contentId;
    public String error;
    public Long segmentId;
}
