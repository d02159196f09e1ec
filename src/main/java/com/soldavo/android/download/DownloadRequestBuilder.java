/*
 * Builds DownloadManager requests that are hidden from the system downloads UI and whose allowed
 * networks follow the user's Wi-Fi-only preference, read again on each call.
 */
package com.soldavo.android.download;

import android.app.DownloadManager;
import android.net.Uri;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.sqlite.UserPreferencesDataStore;

public final class DownloadRequestBuilder {
    private final UserPreferencesDataStore userPreferences;

    public DownloadRequestBuilder() {
        userPreferences = FrameworkServiceFactory.getInstance().getUserPreferencesDataStore();
    }

    /**
     * With Wi-Fi-only on, only Wi-Fi is allowed and metered or roaming connections are refused;
     * with it off, Wi-Fi and mobile data are allowed, including metered and roaming.
     */
    public final DownloadManager.Request buildRequest(final String title, final Uri sourceUri, final Uri destinationUri) {
        final boolean wifiOnlyEnabled = userPreferences.isWifiOnlyDownloadsEnabled();

        return new DownloadManager.Request(sourceUri)
            .setTitle(title)
            .setVisibleInDownloadsUi(false)
            .setAllowedNetworkTypes(wifiOnlyEnabled
                ? DownloadManager.Request.NETWORK_WIFI
                : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
            .setAllowedOverMetered(!wifiOnlyEnabled)
            .setAllowedOverRoaming(!wifiOnlyEnabled)
            .setDestinationUri(destinationUri);
    }
}
