/*
 * Callback contract for a title's actions and media state. Most actions come as success and
 * failure pairs: a success carries the Title and Content, and a failure usually carries an
 * ErrorResponse. Download, processing, renewal and deletion events are keyed by a long contentId,
 * so one implementer can track several contents at once. Other methods cover ratings, favourites,
 * terms of use, playback and remote-device connection, and none of them has a default body.
 */
package o.com.soldavo.android.controller.titledetails;

import android.content.Intent;

import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ErrorResponse;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.TutorialType;
import com.soldavo.android.bean.WebContent;

import java.util.List;

public interface TitleDetailsController$Callback
{
    public void onTitleRefreshed(Title title);

    public void onBorrowSuccessful(Title title, Content content, TutorialType tutorialType);

    public void onBorrowFailed(ErrorResponse error);

    public void onReturnSuccessful(Title title, Content content);

    /**
     * Unlike most failures here, a return failure passes a plain message string instead of an
     * ErrorResponse.
     */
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
     * The fatal flag lets one method cover two severities of error; the interface itself attaches
     * no behaviour to either value.
     */
    public void onError(String message, boolean fatal);

    /**
     * The interface sets no range for progress, and contentId links each update to one Content.
     */
    public void onDownloadProgressUpdate(long contentId, int progress);

    public void onProcessingProgressUpdate(long contentId, int progress);

    public void onDownloadFailed(long contentId, String message);

    public void onDownloadComplete(long contentId);

    /**
     * The downloading and downloaded flags arrive separately, with raw progress and status ints,
     * so the implementer must handle every combination of them.
     */
    public void onDownloadInfo(long contentId, boolean downloading, boolean downloaded, int progress, int status);

    public void onNoDownloadStatus(long contentId);

    public void onInitiatePlaybackFailed();

    public void onPlaybackStartedUpdated(Title title);

    public void onContentDeleted(long contentId);

    public void onRenewSuccessful(Title title, Content content);

    public void onRenewProgressUpdate(long contentId, int progress);

    /**
     * Renewal failure, like return failure, carries a message string and also the contentId it
     * concerns.
     */
    public void onRenewFailed(long contentId, String message);

    public void onUpdateFavoriteSuccess(boolean favorite);

    public void onUpdateFavoriteFailed(String message);

    public void onUserAccountLocked();

    /**
     * The List is raw, so implementers must cast its elements.
     */
    public void onAlsoBorrowedLoaded(List titles);

    /**
     * Generic and user ratings share the same float rating and int count shape.
     */
    public void onGenericRatingsLoaded(float rating, int count);

    public void onUserRatingLoaded(float rating, int count);

    public void onPromptToDisableWifiOnlyDownloadsBeforeDownload();

    public void dismissTermsDialog();

    public void onDisplayTermsOfUse(WebContent webContent, long contentId);

    public void onIntentToStartPlayback(Intent intent);

    /**
     * Carries the same WebContent and contentId pair as onDisplayTermsOfUse, plus a review flag.
     */
    public void onTermsOfUseRequired(boolean review, WebContent webContent, long contentId);

    public void onTermsOfUseAlreadyAccepted();

    public void onBackgroundRestriction();

    public void onRequestIntroduction();

    public void onConnectingToRemoteDevice(String deviceName);

    public void onConnectedToRemoteDevice(boolean connected, String deviceName);

    public void onConnectionToRemoteDeviceFailed(String deviceName);

    public void onDisconnectedFromRemoteDevice(String deviceName);
}
