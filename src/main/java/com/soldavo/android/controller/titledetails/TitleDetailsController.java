/*
 * Declares the operations of a title details controller: borrowing, returning, renewing, holds,
 * title requests, downloads, playback, ratings, favorites, terms of use and moving to related
 * items. Most operations return void, so their outcomes can reach the caller only through the
 * nested Callback. Callback mostly pairs a Successful and a Failed method for each action. The few
 * boolean queries and getCastInfoProvider answer directly.
 */
package com.soldavo.android.controller.titledetails;

import android.content.Intent;

import com.soldavo.android.bean.CircRecord;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ErrorResponse;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.bean.GenreSummary;
import com.soldavo.android.bean.Publisher;
import com.soldavo.android.bean.SeriesSummary;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.TutorialType;
import com.soldavo.android.bean.WebContent;
import com.soldavo.android.controller.Controller;
import com.soldavo.android.ui.util.CastInfoProvider;

import com.soldavo.android.bean.v4.BundledTitleListItem;
import com.soldavo.android.bean.v4.TitleListItem;

import java.util.List;

/**
 * The type argument ties Controller's type parameter to the nested Callback below.
 */
public interface TitleDetailsController extends Controller<TitleDetailsController.Callback>
{
    public boolean isTvSeasonRenewing(Title title);

    public void borrowContent(long contentId);

    public void onBorrowSelected(long contentId);

    public void acceptTermsAndPlayContent(WebContent webContent, Content content);

    /**
     * The two override flags come in this order. downloadBundledTitleListItem takes the same pair
     * in the same order.
     */
    public void downloadContent(Content content, boolean wifiOnlyOverride, boolean storageOverride);

    public void cancelContentDownload(long contentId);

    public void deleteContentDownload(long contentId);

    public void fetchDownloadInfo(long contentId);

    public void onShare();

    public void updateFavorite(long titleId, boolean favorite);

    public boolean isContentDownloading(Content content);

    public void onRequestSelected(long titleId);

    public void placeRequest(Title title);

    public void rateTitle(long titleId, int rating);

    public void playContentAtTrack(Content content, int track);

    public void cancelRequest(Title title);

    public void renewContent(long contentId);

    public boolean isContentRenewing(Content content);

    public void onSeriesSelected(SeriesSummary series);

    public void playContent(Content content);

    public void declineHold(Title title);

    public void onBundledContentCarouselItemSelected(String id);

    public void placeHold(Title title);

    /**
     * Returning needs both the content id and its CircRecord, while renewContent takes the id
     * alone.
     */
    public void returnContent(long contentId, CircRecord circRecord);

    public void cancelSuspendedHold(Title title);

    public void removeHold(Title title);

    public void snoozeHold(Title title);

    public void onGenreSelected(GenreSummary genre);

    public void onArtistSelected(ContentArtist artist);

    public void onPublisherSelected(Publisher publisher);

    public void suspendHold(Title title);

    public void onUserFeedbackSelected();

    public void onSeeMoreSelected();

    public void onTitlesIncluded();

    public void onHoldSelected(Title title);

    public void downloadBundledTitleListItem(BundledTitleListItem item, boolean wifiOnlyOverride, boolean storageOverride);

    public void declineTermsOfUse(WebContent webContent);

    public void playBundledTitleListItem(BundledTitleListItem item);

    /**
     * Overloaded with the BundledTitleListItem form further down. Passing a long selects this one.
     */
    public boolean isBundledTitleListItemDownloadable(long contentId);

    public void onBundledContentCarouselSeeMoreSelected();

    /**
     * The order is the accepted flag, then the web content, then the content id. Callback's
     * onTermsOfUseRequired has the same shape.
     */
    public void reviewTermsOfUse(boolean accepted, WebContent webContent, long contentId);

    public boolean isProvisionalPatronEstAction();

    public void onSignUpSelected();

    public void onWhatsBingePassSelected();

    public void onReadLTRSelected();

    public void onReadRTLSelected();

    public CastInfoProvider getCastInfoProvider();

    public boolean isBundledTitleListItemDownloadable(BundledTitleListItem item);

    public void fetchUserRating();

    public void onEpisodeDisplayed(Content content);

    public void onBannerOpened();

    /**
     * Most success methods carry the updated Title and Content, and onBorrowSuccessful adds a
     * TutorialType. Failures carry either an ErrorResponse or a message string, and download and
     * renew failures also carry the content id.
     */
    interface Callback
    {
        public void onTitleRefreshed(Title title);

        public void onBorrowSuccessful(Title title, Content content, TutorialType tutorialType);

        public void onBorrowFailed(ErrorResponse error);

        public void onReturnSuccessful(Title title, Content content);

        public void onReturnFailed(String message);

        public void onHoldSuccessful(Title title, Content content);

        public void onHoldFailed(ErrorResponse error);

        public void onSuspendHoldSuccessful(Title title, Content content);

        public void onSuspendHoldFailed(ErrorResponse error);

        public void onTitleRequestSuccessful(Title title, Content content);

        public void onTitleRequestFailed(ErrorResponse error);

        public void onCancelHoldSuccessful(Title title, Content content);

        public void onCancelHoldFailed(ErrorResponse error);

        public void onCancelSuspendHoldSuccessful(Title title, Content content);

        public void onCancelSuspendedHoldFailed(ErrorResponse error);

        public void onDeclineHoldSuccessful(Title title, Content content);

        public void onDeclineHoldFailed(ErrorResponse error);

        public void onSnoozeHoldSuccessful(Title title, Content content);

        public void onSnoozeHoldFailed(ErrorResponse error);

        public void onCancelTitleRequestSuccessful(Title title, Content content);

        public void onCancelTitleRequestFailed(ErrorResponse error);

        /**
         * Unlike the other failure methods, this takes a fatal flag in addition to the message.
         */
        public void onError(String message, boolean fatal);

        public void onDownloadProgressUpdate(long contentId, int progress);

        public void onProcessingProgressUpdate(long contentId, int progress);

        public void onDownloadFailed(long contentId, String message);

        public void onDownloadComplete(long contentId);

        /**
         * Both booleans come before both ints, and all four describe the one content id given
         * first.
         */
        public void onDownloadInfo(long contentId, boolean downloading, boolean downloaded, int progress, int status);

        public void onNoDownloadStatus(long contentId);

        public void onInitiatePlaybackFailed();

        public void onPlaybackStartedUpdated(Title title);

        public void onContentDeleted(long contentId);

        public void onRenewSuccessful(Title title, Content content);

        public void onRenewProgressUpdate(long contentId, int progress);

        public void onRenewFailed(long contentId, String message);

        public void onUpdateFavoriteSuccess(boolean favorite);

        public void onUpdateFavoriteFailed(String message);

        public void onUserAccountLocked();

        public void onAlsoBorrowedLoaded(List<TitleListItem> titles);

        /**
         * Rating comes before count here and in onUserRatingLoaded. An int passed first still
         * compiles by widening to float, but a float passed second does not compile.
         */
        public void onGenericRatingsLoaded(float rating, int count);

        public void onUserRatingLoaded(float rating, int count);

        public void onPromptToDisableWifiOnlyDownloadsBeforeDownload();

        public void dismissTermsDialog();

        public void onDisplayTermsOfUse(WebContent webContent, long contentId);

        public void onIntentToStartPlayback(Intent intent);

        public void onTermsOfUseRequired(boolean review, WebContent webContent, long contentId);

        public void onTermsOfUseAlreadyAccepted();

        public void onBackgroundRestriction();

        public void onRequestIntroduction();

        /**
         * Every remote-device callback takes the device name. Only onConnectedToRemoteDevice adds
         * a boolean, and it comes before the name.
         */
        public void onConnectingToRemoteDevice(String deviceName);

        public void onConnectedToRemoteDevice(boolean connected, String deviceName);

        public void onConnectionToRemoteDeviceFailed(String deviceName);

        public void onDisconnectedFromRemoteDevice(String deviceName);
    }
}
