/*
 * Implements ExoPlayer's AnalyticsListener and overrides only three callbacks: player errors,
 * media load errors and DRM session manager errors. Each has an empty body, so these events reach
 * the listener and cause no effect. Every other callback keeps the interface's default. It can be
 * built with or without media attributes.
 */
package com.soldavo.android.analytics

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import java.io.IOException

public class MediaAnalyticsListener : AnalyticsListener {
    constructor(analyticAttributes: MediaAnalyticAttributes) : super() {
    }

    constructor() : super() {}

    public override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
    }

    /**
     * Also receives whether the failed load was canceled, and the load and media details that go
     * with the IOException.
     */
    public override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
    }

    /**
     * DRM failures arrive as a general Exception, not as a PlaybackException.
     */
    public override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {
    }
}
