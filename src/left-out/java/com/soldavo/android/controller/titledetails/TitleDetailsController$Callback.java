/*
 * Declares listener methods for title actions and download state. Most actions have a Successful
 * and a Failed method. Successes mostly carry the Title and Content, and failures carry an
 * ErrorResponse or a message string. Progress updates for download, processing and renew are keyed
 * by a long content id, so one listener can follow several contents at once.
 */
package com.soldavo.android.controller.titledetails;

import android.content.Intent;

import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ErrorResponse;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.TutorialType;

import java.util.List;

public interface TitleDetailsController$Callback {
    /**
     * Takes a raw List, so the element type is not checked at compile time, and the caller and the
     * implementer must agree on it themselves.
     */
    void onAlsoBorrowedLoaded(List list);

    void onBackgroundRestriction();

    void onBorrowFailed(ErrorResponse errorResponse);

    void onBorrowSuccessful(Title title, Content content, TutorialType tutorialType);

    void onCancelHoldFailed(ErrorResponse errorResponse);

    void onCancelHoldSuccessful(Title title, Content content);

    void onCancelSuspendHoldSuccessful(Title title, Content content);

    void onCancelSuspendedHoldFailed(ErrorResponse errorResponse);

    void onCancelTitleRequestFailed(ErrorResponse errorResponse);

    void onCancelTitleRequestSuccessful(Title title, Content content);

    void onContentDeleted(long contentId);

    void onDeclineHoldFailed(ErrorResponse errorResponse);

    void onDeclineHoldSuccessful(Title title, Content content);

    void onDownloadComplete(long contentId);

    void onDownloadFailed(long contentId, String message);

    /**
     * Both booleans come before both ints, and all four describe the one content id given first.
     */
    void onDownloadInfo(long contentId, boolean firstFlag, boolean secondFlag, int firstValue, int secondValue);

    void onDownloadProgressUpdate(long contentId, int progress);

    void onError(String message);

    /**
     * Count comes first, then rating. onUserRatingLoaded uses the same order.
     */
    void onGenericRatingsLoaded(int count, float rating);

    void onHoldFailed(ErrorResponse errorResponse);

    void onHoldSuccessful(Title title, Content content);

    void onIntentToStartPlayback(Intent intent);

    void onNoDownloadStatus(long contentId);

    void onPlaybackStartedUpdated(Title title);

    void onProcessingProgressUpdate(long contentId, int progress);

    void onPromptToDisableWifiOnlyDownloadsBeforeDownload();

    /**
     * Unlike onRenewSuccessful, a renew failure reports only the content id and a message, not the
     * Title and Content.
     */
    void onRenewFailed(long contentId, String message);

    void onRenewProgressUpdate(long contentId, int progress);

    void onRenewSuccessful(Title title, Content content);

    void onReturnFailed(String message);

    void onReturnSuccessful(Title title, Content content);

    void onSnoozeHoldFailed(ErrorResponse errorResponse);

    void onSnoozeHoldSuccessful(Title title, Content content);

    void onSuspendHoldFailed(ErrorResponse errorResponse);

    void onSuspendHoldSuccessful(Title title, Content content);

    void onTitleRefreshed(Title title);

    void onTitleRequestFailed(ErrorResponse errorResponse);

    void onTitleRequestSuccessful(Title title, Content content);

    void onUpdateFavoriteFailed(String message);

    void onUpdateFavoriteSuccess(boolean favorite);

    void onUserRatingLoaded(int count, float rating);
}
