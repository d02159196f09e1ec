package com.soldavo.android.dash

import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.soldavo.android.webservices.WSConstants
import java.util.UUID

/**
 * Fetches Widevine licences for DASH playback and offline downloads (MediaSourceFactory,
 * DashLicenseManager): provisioning and key requests go over HTTP to the URL the DRM request
 * carries, with the upfront auth token fetched for this title (DashLicenseManager) attached.
 */
class CastlabsWidevineDrmCallback private constructor(playbackData: DashPlaybackData) : MediaDrmCallback {

    private val httpCallback = HttpMediaDrmCallback(
        null,
        DefaultHttpDataSource.Factory().setUserAgent(WSConstants.USER_AGENT)
    ).apply {
        if (playbackData.dashAuthToken.isNotEmpty()) {
            setKeyRequestProperty("x-dt-auth-token", playbackData.dashAuthToken)
        }
    }

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        return httpCallback.executeProvisionRequest(uuid, request)
    }

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        return httpCallback.executeKeyRequest(uuid, request)
    }

    companion object {
        @JvmStatic
        fun newProductionInstance(playbackData: DashPlaybackData): MediaDrmCallback {
            return CastlabsWidevineDrmCallback(playbackData)
        }
    }
}
