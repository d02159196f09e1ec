/*
 * Declares four server calls for content keys, DASH auth tokens and asset IDs, and a content
 * geolocation check, each wrapped in a ServerResponse.
 */
package com.soldavo.android.webservices.manager.license;

import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

public interface LicenseWSManager
{
    ServerResponse<String> getLicenseKeys(Long circId);

    ServerResponse<String> getDASHAuthToken(String assetId, String deviceId, String userId);

    ServerResponse<String> getDASHAssetID(String dashContentId);

    ServerResponse<Void> checkContentGeoLocation(Long circId);
}
