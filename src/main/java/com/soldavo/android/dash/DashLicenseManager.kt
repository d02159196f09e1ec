/*
 * Obtains Widevine DRM data for DASH content. For casting, it fills in an asset id and an auth
 * token from the license web service. For downloads, it parses the locally stored manifest, asks
 * ExoPlayer's OfflineLicenseHelper for an offline license, and stores the returned key set id
 * Base64-encoded under the media key. The public preparation and download methods run on a new IO
 * coroutine and report through Callback, so callbacks arrive off the main thread.
 * getOfflineLicenseKey reads a stored key back synchronously, falling back to a separate
 * preferences file when the data store has none.
 */
package com.soldavo.android.dash

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Track
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DashLicenseManager(private val webService: WebService) {

    /**
     * onPrepared receives the same DashPlaybackData the work filled in or built. onError carries a
     * message only when it comes from download, which passes the stack trace of the failure.
     */
    interface Callback {
        fun onPrepared(playbackData: DashPlaybackData)

        fun onError(message: String? = null)
    }

    /**
     * The given data object is filled in place. A request that fails leaves its field unchanged,
     * so a field that was already non-empty still counts as prepared.
     */
    fun prepareForChromecastPlayback(data: DashPlaybackData, callback: Callback?) {
        CoroutineScope(Dispatchers.IO).launch {
            populateAssetIdAndDashAuthToken(data)

            if (TextUtils.isEmpty(data.assetId) || TextUtils.isEmpty(data.dashAuthToken)) {
                callback?.onError()
            } else {
                callback?.onPrepared(data)
            }
        }
    }

    /**
     * Both requests run one after the other on the calling thread. An exception or any response
     * other than OkWithDataResponse leaves the matching field untouched.
     */
    private fun populateAssetIdAndDashAuthToken(playbackData: DashPlaybackData) {

        // Fetch the asset id; any failure is treated as an error response
        val licenseWebService = (webService as WebServiceImpl).licenseWebService
        val assetIdResponse = try {
            licenseWebService.getDASHAssetID(playbackData.mediaKey)
        } catch (t: Throwable) {
            ErrorResponse()
        }

        assetIdResponse.let { response ->
            if (response is OkWithDataResponse<*>) {
                // Null data becomes an empty string, which prepareForChromecastPlayback then
                // treats as a failure.
                playbackData.assetId = (response.data as String?).orEmpty()
            }
        }

        // Fetch the DASH auth token; any failure is treated as an error response
        val authTokenResponse = try {
            licenseWebService.getDASHAuthToken(
                playbackData.mediaKey,
                playbackData.circId,
                playbackData.patronId
            )
        } catch (t: Throwable) {
            ErrorResponse()
        }

        authTokenResponse.let { response ->
            if (response is OkWithDataResponse<*>) {
                playbackData.dashAuthToken = (response.data as String?).orEmpty()
            }
        }
    }

    /**
     * Audiobooks take their DRM init data from the audio adaptation set, and all other kinds take
     * it from video. Any exception, including a missing download record or an unreadable manifest,
     * ends in onError without a message.
     */
    fun downloadOfflineLicenseForNonMusicTitle(content: PlayableContent, callback: Callback?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val localManifest = getLocalDashManifest(
                    (Framework.instance.downloadsDataStore as DownloadSqlOpenHelper).getDownloadMetaData(content.contentId)
                        .downloadBaseLocation
                )

                val playbackData = DashPlaybackData(
                    mediaKey = content.mediaKey,
                    circId = content.circId.toString(),
                    patronId = content.patronId.toString(),
                    kindName = content.kindName
                )

                download(
                    manifest = localManifest,
                    playbackData = playbackData,
                    callback = callback,
                    drmTrackType = if (content.kindName == KindName.AUDIOBOOK) C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_VIDEO
                )
            } catch (t: Throwable) {
                callback?.onError()
            }
        }
    }

    /**
     * Each track's manifest lives in a subdirectory named after the track's mediaKey. For example,
     * base "/d/42" and track "abc" give "/d/42/abc". The license is stored under the track's
     * mediaKey, so every track keeps its own license.
     */
    fun downloadOfflineLicenseForMusicTrack(
        content: PlayableContent,
        track: Track,
        callback: Callback?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val localManifest = getLocalDashManifest(
                    (Framework.instance.downloadsDataStore as DownloadSqlOpenHelper).getDownloadMetaData(content.contentId)
                        .downloadBaseLocation + "/" + track.mediaKey
                )

                val playbackData = DashPlaybackData(
                    mediaKey = track.mediaKey,
                    circId = content.circId.toString(),
                    patronId = content.patronId.toString(),
                    kindName = content.kindName
                )

                download(
                    manifest = localManifest,
                    playbackData = playbackData,
                    callback = callback,
                    drmTrackType = C.TRACK_TYPE_AUDIO
                )
            } catch (t: Throwable) {
                callback?.onError()
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, and every failure is reported through the
     * callback rather than thrown.
     */
    internal fun download(
        manifest: DashManifest,
        playbackData: DashPlaybackData,
        callback: Callback?,
        drmTrackType: Int
    ) {
        try {
            val defaultHttpDataSourceFactory = CastlabsWidevineDrmCallback.newProductionInstance(playbackData)

            // Uses the first representation of the matching adaptation set in period 0. If no set
            // of that type exists, getAdaptationSetIndex returns C.INDEX_UNSET (-1) and the list
            // lookup throws, which is caught below.
            val drmInitData =
                manifest.getPeriod(0).adaptationSets[manifest.getPeriod(0).getAdaptationSetIndex(drmTrackType)]
                    .representations[0].format.drmInitData

            // The app-managed provider wraps one FrameworkMediaDrm instance, and license requests
            // go through the DRM callback built from playbackData.
            val defaultDrmSessionManager =
                DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(
                    C.WIDEVINE_UUID,
                    ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID))
                ).build(
                    defaultHttpDataSourceFactory
                )

            val helper = OfflineLicenseHelper(
                defaultDrmSessionManager,
                DrmSessionEventListener.EventDispatcher()
            )
            // If the manifest carries no DRM init data, response stays null and the check below
            // turns that into a failure.
            var response: ByteArray? = null
            drmInitData?.let {
                response =
                    helper.downloadLicense(Format.Builder().setDrmInitData(drmInitData).build())
            }

            if (response == null || response!!.isEmpty()) {
                throw Exception("Failed to fetch offlineLicenseKeySetId")
            } else {
                // The key is stored with NO_WRAP, matching the decoding in getOfflineLicenseKey.
                Framework.instance.offlineLicenseDataStore.setOfflineLicenseKey(
                    playbackData.mediaKey,
                    Base64.encodeToString(response, Base64.NO_WRAP)
                )
                callback?.onPrepared(playbackData)
            }
        } catch (t: Throwable) {
            callback?.onError(Log.getStackTraceString(t))
        }
    }

    /**
     * The legacy lookup is keyed by assetId, not mediaKey. Returns null when neither store holds a
     * non-empty key.
     */
    fun getOfflineLicenseKey(mediaKey: String, assetId: String): ByteArray? {
        var key = Framework.instance.offlineLicenseDataStore.getOfflineLicenseKey(mediaKey)
        if (TextUtils.isEmpty(key)) {
            // Check legacy
            key = fetchLegacyOfflineLicenseKey(assetId)
        }

        return if (TextUtils.isEmpty(key)) null else Base64.decode(key, Base64.NO_WRAP)
    }

    private fun fetchLegacyOfflineLicenseKey(mediaKey: String): String {
        // An absent entry yields an empty string, which the caller treats as no key.
        return getLegacyPreferences().getString(mediaKey, "") ?: ""
    }

    private fun getLegacyPreferences(): SharedPreferences {
        return Framework.applicationContext
            .getSharedPreferences(PREF_OFFLINE_STREAMING_KEYS, Context.MODE_PRIVATE)
    }

    companion object {
        private const val PREF_OFFLINE_STREAMING_KEYS = "castlabs.offline.keys"
    }
}
