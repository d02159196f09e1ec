/*
 * Sets out the contract for a screen that lists bundled titles. It pages and filters results
 * through refine, manages each item's download (status lookup, start, cancel, delete) and handles
 * terms of use (review, accept and play, decline). All answers return through Callback.
 * Downloading has two overloads: the two-argument form carries the wifi-only decision, and
 * onPromptToDisableWifiOnlyDownloadsBeforeDownload is the callback that asks the user for that
 * decision.
 */
package com.soldavo.android.controller;

import android.os.Bundle;

import com.soldavo.android.bean.WebContent;
import com.soldavo.android.bean.graphql.v2.Filter;
import com.soldavo.android.bean.graphql.v2.FilterType;

import java.util.List;
import java.util.Map;

import com.soldavo.android.bean.v4.BundledTitleListItem;
import com.soldavo.android.playback.PlaybackManager;

public interface BrowseMoreBingePassBundleController extends Controller {

    void initialize(Bundle bundle);

    /**
     * Both onResults and onNoResults return a filter map, a screen number and a total result
     * count; onResults adds the items and a hasMoreResults flag.
     */
    void refine(int page, String query, Map<FilterType, Filter> filters, boolean debounce);

    void fetchDownloadInfo(BundledTitleListItem bundledTitleListItem);

    void cancelDownload(BundledTitleListItem bundledTitleListItem);

    void deleteDownload(BundledTitleListItem bundledTitleListItem);

    /**
     * This form carries no wifi-only decision; the overload below adds it as a flag.
     */
    void downloadBundledTitleListItem(BundledTitleListItem bundledTitleListItem);

    /**
     * disableWifiOnlyDownloads is true once the user agreed to turn wifi-only downloads off.
     */
    void downloadBundledTitleListItem(BundledTitleListItem bundledTitleListItem, boolean disableWifiOnlyDownloads);

    void reviewTermsOfUse(boolean autoPlayEnabled, WebContent termsDoc, long contentId, int trackIndex);

    /**
     * Takes the content id and terms document together, while declineTermsOfUse takes only the
     * document.
     */
    void acceptTermsAndPlayContent(long contentId, WebContent termsDoc);

    void declineTermsOfUse(WebContent termsDoc);

    /**
     * The screen also receives the playback events of the titles it starts.
     */
    interface Callback extends PlaybackManager.Callback {

        void onResults(List<BundledTitleListItem> results, boolean hasMoreResults, Map<FilterType, Filter> previousQuery, int screenNumber, int totalResults);
        void onNoResults(String errorCode, Map<FilterType, Filter> someFilters, int screenNumber, int totalResults);
        void onFailure(String errorCode, boolean offline);
        void onPromptToDisableWifiOnlyDownloadsBeforeDownload();
        /**
         * Status and progress arrive as plain ints keyed by contentId, the same key the progress,
         * completion, failure and deletion callbacks use.
         */
        void onDownloadInfo(long contentId, boolean callDone, boolean cancelCallback, int status, int progress);
        void onNoDownloadStatus(long contentId, boolean replaceThumbnail, boolean updateDetailsView);
        void onDownloadProgressUpdate(long contentId, int percentage);
        void onProcessingProgressUpdate(long contentId, int percentage);
        void onDownloadComplete(long contentId, boolean updateView, boolean showPlayer);
        void onDownloadFailed(long contentId, String errorCode);
        void onSetTitle(String title);
        void onTermsOfUseAlreadyAccepted();
        void onDisplayTermsOfUse(long contentId, WebContent someWebContent, int tou);
        /**
         * The updated item arrives with its list position.
         */
        void onUpdateBundledTitle(BundledTitleListItem bundledTitleListItem, int position);
        void onContentDeleted(long contentId, boolean success, boolean update);
        void hideTermsDialog();
        void onBackgroundRestriction();
        void onSDCardChanged();
        void onUserAccountLocked();
    }
}
