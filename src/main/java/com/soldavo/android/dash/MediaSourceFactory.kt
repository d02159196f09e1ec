/*
 * Builds the ExoPlayer parts for DASH playback: HTTP data sources with a fixed user agent, DASH
 * and progressive media sources, a Widevine DRM session manager and a player. A DASH source is
 * built from a MediaItem plus DashPlaybackData. Its DRM provider builds a session manager from
 * that data. For downloaded items, that manager is switched to an offline license fetched through
 * WebService.
 */
package com.soldavo.android.dash

import org.koin.java.KoinJavaComponent

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.soldavo.android.app.App
import com.soldavo.android.webservices.WSConstants
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.uiutils.UuidKt

/**
 * The amount of time to skip when tapping the FF or REVERSE buttons
 */
private const val FORWARD_BACK_SEEK_TIME_MILLIS = 30000L

/**
 * When a bandwidth meter is given, it is passed to the wrapping factory as a transfer listener;
 * manifest loading passes none.
 */
fun buildDataSourceFactory(context: Context, bandwidthMeter: DefaultBandwidthMeter? = null): DataSource.Factory {
    return DefaultDataSourceFactory(
        context,
        bandwidthMeter,
        DefaultHttpDataSource.Factory().setUserAgent(WSConstants.USER_AGENT)
    )
}

private fun buildDrmSessionManager(
    dashPlaybackData: DashPlaybackData,
): DrmSessionManager {
    val drmLicenseLoadErrorPolicy = DefaultLoadErrorHandlingPolicy()
    // Licenses are requested through the callback built from the playback data, and the default
    // load-error policy governs retries of those requests.
    val drmSessionManager = DefaultDrmSessionManager.Builder()
        .setLoadErrorHandlingPolicy(drmLicenseLoadErrorPolicy)
        .build(CastlabsWidevineDrmCallback.newProductionInstance(dashPlaybackData))

    // Streamed content uses the license callback directly, so the manager is returned as built.
    if (!dashPlaybackData.downloaded) {
        return drmSessionManager
    }

    val webService = KoinJavaComponent.get<WebService>(WebService::class.java)
    // The stored license is looked up by media key and asset id; MODE_PLAYBACK makes the manager
    // use this stored key set instead of requesting a new license.
    val encodedOfflineLicense = DashLicenseManager(webService).getOfflineLicenseKey(dashPlaybackData.mediaKey, dashPlaybackData.assetId)
    drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, encodedOfflineLicense)

    return drmSessionManager
}

fun buildExtractorMediaSource(context: Context, uri: Uri): MediaSource {
    val defaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    // Plain non-DASH files at the given URI are read through a metered data source.
    return ProgressiveMediaSource.Factory(buildDataSourceFactory(context, defaultBandwidthMeter))
        .createMediaSource(MediaItem.fromUri(uri))
}

fun buildMediaSourceWithDashManifestUrl(
    mediaItem: MediaItem,
    dashPlaybackData: DashPlaybackData
): MediaSource {
    val context = App.getInstance()
    val defaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    val mediaDataSourceFactory = buildDataSourceFactory(context, defaultBandwidthMeter)

    // Media chunks load through the metered factory, while the manifest uses an unmetered one; the
    // provider lambda builds a DRM session manager from the same playback data whenever ExoPlayer
    // asks for one.
    return DashMediaSource.Factory(
        DefaultDashChunkSource.Factory(mediaDataSourceFactory),
        buildDataSourceFactory(context)
    ).setDrmSessionManagerProvider { buildDrmSessionManager(dashPlaybackData) }
        .createMediaSource(mediaItem)
}

fun createDefaultTrackSelector(): DefaultTrackSelector {
    // Adaptive selection lets the player switch video quality as measured bandwidth changes.
    val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
    return DefaultTrackSelector(App.getInstance(), videoTrackSelectionFactory)
}

fun createExoPlayerInstanceForWidevineDash(): ExoPlayer {
    // Uses a default adaptive track selector.
    return createExoPlayerInstanceForWidevineDash(createDefaultTrackSelector())
}

fun createExoPlayerInstanceForWidevineDash(trackSelector: TrackSelector): ExoPlayer {
    val context = App.getInstance()
    // Extension renderers are turned off, so only the built-in renderers are used.
    val renderersFactory = DefaultRenderersFactory(context)
        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)

    // Both seek directions move by 30000 ms, that is 30 seconds.
    return ExoPlayer.Builder(App.getInstance(), renderersFactory)
        .setTrackSelector(trackSelector)
        .setSeekForwardIncrementMs(FORWARD_BACK_SEEK_TIME_MILLIS)
        .setSeekBackIncrementMs(FORWARD_BACK_SEEK_TIME_MILLIS)
        .build()
}
