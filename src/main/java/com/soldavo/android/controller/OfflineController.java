/*
 * Declares no commands of its own. Its Callback gives the offline screen downloaded titles,
 * branding data, a playback intent to start, errors, and the outcome of a network retry.
 */
package com.soldavo.android.controller;

import android.content.Intent;

import com.soldavo.android.bean.BrandingData;
import com.soldavo.android.bean.v4.BorrowedTitleListItem;
import com.soldavo.android.network.NetworkManager;

import java.util.List;

public interface OfflineController extends Controller {

    /**
     * Network changes reach the screen through the NetworkManager callbacks it inherits.
     */
    interface Callback extends NetworkManager.Callback {
        void onDownloadedContents(List<BorrowedTitleListItem> contents);

        void onBrandingDataLoaded(BrandingData brandingData);

        /**
         * Playback is handed to the screen as an Intent for it to start.
         */
        void startPlayback(Intent intent);

        void onError(String error);

        void onRetryNetworkConnectionSuccess();

        void onRetryNetworkConnectionError(String message);
    }
}
