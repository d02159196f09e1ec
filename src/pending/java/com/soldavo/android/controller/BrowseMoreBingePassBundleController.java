package com.soldavo.android.controller;

import com.soldavo.android.bean.WebContent;

import java.util.List;
import java.util.Map;

import com.soldavo.android.bean.v4.BundledTitleListItem;
import com.soldavo.android.playback.PlaybackManager;

public interface BrowseMoreBingePassBundleController extends Controller {

    /**
     * The screen also receives the playback events of the titles it starts.
     */
    interface Callback extends PlaybackManager.Callback {

        /**
         * previousQuery and the filters in onNoResults are raw Maps, so the compiler does not
         * check their key and value types.
         */
        void onResults(List<BundledTitleListItem> results, boolean hasMoreResults, Map previousQuery, int screenNumber, int totalResults);
        void onNoResults(String errorCode, Map someFilters, int screenNumber, int totalResults);
        void onFailure(String errorCode, boolean offline);
        void onPromptToDisableWifiOnlyDownloadsBeforeDownload();
        /**
         * Download events identify the title by a long contentId; progress values arrive as int
         * percentages.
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
        void onUpdateBundledTitle(BundledTitleListItem bundledTitleListItem, int position);
        void onContentDeleted(long contentId, boolean success, boolean update);
        void hideTermsDialog();
        void onBackgroundRestriction();
        void onSDCardChanged();
        void onUserAccountLocked();
    }
}
