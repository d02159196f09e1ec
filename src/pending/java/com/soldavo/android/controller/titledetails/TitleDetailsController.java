package com.soldavo.android.controller.titledetails;

import com.soldavo.android.bean.CircRecord;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.bean.GenreSummary;
import com.soldavo.android.bean.Publisher;
import com.soldavo.android.bean.SeriesSummary;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.WebContent;
import com.soldavo.android.controller.Controller;

import com.soldavo.android.bean.v4.BundledTitleListItem;

public interface TitleDetailsController extends Controller
{
    public boolean isTvSeasonRenewing(Title title);

    /**
     * Borrow, return, renew and download calls take a content id, while favorites, requests and
     * ratings take a title id.
     */
    public void borrowContent(long contentId);

    public void onBorrowSelected(long contentId);

    public void acceptTermsAndPlayContent(WebContent webContent, Content content);

    /**
     * When true, each flag asks this single call to skip its matching Wi-Fi-only or storage check.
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

    /**
     * rating is a plain int, and this signature sets no range for it.
     */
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
     * Unlike the other content-id actions, returning also needs the circulation record.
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

    /**
     * Same override flags as downloadContent, but it takes a bundled item instead of Content.
     */
    public void downloadBundledTitleListItem(BundledTitleListItem item, boolean wifiOnlyOverride, boolean storageOverride);

    public void declineTermsOfUse(WebContent webContent);

    public void playBundledTitleListItem(BundledTitleListItem item);

    /**
     * Takes a content id, while bundled download and play take the whole item.
     */
    public boolean isBundledTitleListItemDownloadable(long contentId);

    public void onBundledContentCarouselSeeMoreSelected();

    /**
     * The accepted flag travels with the terms and the content they apply to.
     */
    public void reviewTermsOfUse(boolean accepted, WebContent webContent, long contentId);

    public boolean isProvisionalPatronEstAction();

    public void onSignUpSelected();

    public void onWhatsBingePassSelected();

    public void onReadLTRSelected();

    public void onReadRTLSelected();
}
