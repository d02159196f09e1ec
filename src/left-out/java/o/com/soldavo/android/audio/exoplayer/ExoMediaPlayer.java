/*
 * Holds one ExoPlayer and builds a new one for each DASH audio item. setPlayerStateListener wraps
 * an AudioService in an inner event listener and attaches it together with a fresh analytics
 * listener. prepareDashAudioItem then releases the current player, creates another, re-attaches
 * that same event listener and a new analytics listener, and loads the item's manifest.
 * setPlayerStateListener has to run first, because prepareDashAudioItem writes
 * innerEventListener.wasOnPreparedCalled with no null check.
 */
package o.com.soldavo.android.audio.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.soldavo.android.audio.AudioService;
import com.soldavo.android.audio.MediaPlayer;
import com.soldavo.android.audio.PlaylistItem;
import com.soldavo.android.dash.DashPlaybackData;
import com.soldavo.android.dash.DashUtilKt;
import com.soldavo.android.dash.MediaSourceFactoryKt;

import java.io.File;

import o.com.soldavo.android.analytics.MediaAnalyticAttributes;
import o.com.soldavo.android.analytics.MediaAnalyticsListener;

public final class ExoMediaPlayer implements MediaPlayer {
    public MediaAnalyticsListener analyticsListener;
    public ExoPlayer exoPlayer;
    public ExoMediaPlayer$InnerEventListener innerEventListener;
    public MediaAnalyticAttributes mediaAnalyticAttributes;

    public final void prepareDashAudioItem(PlaylistItem playlistItem) {
        Uri manifestUri;

        // Downloaded items play from the manifest file path on disk; others get a streaming
        // manifest URL derived from mediaKey.
        if (playlistItem.downloaded) {
            manifestUri = Uri.fromFile(new File(playlistItem.downloadedManifestUrl));
        } else {
            manifestUri = Uri.parse(DashUtilKt.getStreamingDashManifestUrl(playlistItem.mediaKey));
        }

        // circId and patronId are converted with toString, so both must be non-null for an item to
        // be prepared.
        DashPlaybackData dashPlaybackData = new DashPlaybackData();
        dashPlaybackData.setCircId(playlistItem.circId.toString());
        dashPlaybackData.setDownloaded(playlistItem.downloaded);
        dashPlaybackData.setMediaKey(playlistItem.mediaKey);
        dashPlaybackData.setPatronId(playlistItem.patronId.toString());
        dashPlaybackData.setKindName(playlistItem.kindName);

        // Detaches from and releases the old player; if exoPlayer is still null, the exception is swallowed.
        try {
            exoPlayer.removeListener(innerEventListener);
            exoPlayer.release();
        } catch (Throwable ignore) {
        }

        // Each item gets a new player instance; the inner event listener built in
        // setPlayerStateListener is reused on it.
        exoPlayer = MediaSourceFactoryKt.createExoPlayerInstanceForWidevineDash();
        try {
            exoPlayer.addListener(innerEventListener);
        } catch (Exception ignore) {
        }

        exoPlayer.removeAnalyticsListener(analyticsListener);
        // The analytics listener is recreated per item from the current mediaAnalyticAttributes.
        analyticsListener = new MediaAnalyticsListener(mediaAnalyticAttributes);
        exoPlayer.addAnalyticsListener(analyticsListener);
        MediaSource mediaSource = MediaSourceFactoryKt.buildMediaSourceWithDashManifestUrl(MediaItem.fromUri(manifestUri), dashPlaybackData);

        // Cleared before prepare() so that the READY state reached by this new source reports
        // onPrepared again.
        innerEventListener.wasOnPreparedCalled = false;
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
    }

    /**
     * Creates exoPlayer when it does not exist yet, then attaches the listeners to it.
     */
    public final void setPlayerStateListener(AudioService listener) {
        // Detaches the wrapper for the previous AudioService; on the first call exoPlayer is still
        // null and the resulting exception is ignored.
        try {
            exoPlayer.removeListener(innerEventListener);
        } catch (Throwable ignore) {
        }

        // Only the wrapper is replaced; an existing player is kept, and the new wrapper starts
        // with wasOnPreparedCalled false.
        innerEventListener = new ExoMediaPlayer$InnerEventListener(listener);
        if (exoPlayer == null) {
            exoPlayer = MediaSourceFactoryKt.createExoPlayerInstanceForWidevineDash();
        }
        exoPlayer.addListener(innerEventListener);

        exoPlayer.removeAnalyticsListener(analyticsListener);
        analyticsListener = new MediaAnalyticsListener(mediaAnalyticAttributes);
        exoPlayer.addAnalyticsListener(analyticsListener);
        // Disables ExoPlayer's exception for calls made from a thread other than its application
        // thread.
        exoPlayer.setThrowsWhenUsingWrongThread(false);
    }
}
