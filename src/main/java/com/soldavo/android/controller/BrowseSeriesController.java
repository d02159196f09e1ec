/*
 * Sets out the contract for a series screen whose Controller is parameterized with this Callback.
 * Results are split by series shape: book series arrive as SeriesTitleListItem lists, generic
 * series as TitleListItem lists, and comic series as a Series plus four title groups. Each of
 * these has an onUnauthenticated variant with identical parameters. Borrow, hold and title-request
 * outcomes report the item on success. On failure they also pass an ErrorResponse and an error
 * code. Terms-of-use, favorite and account-lock events come through the same interface.
 */
package com.soldavo.android.controller;

import com.soldavo.android.bean.ErrorResponse;
import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.Series;
import com.soldavo.android.bean.SeriesTitleListItem;
import com.soldavo.android.bean.TutorialType;
import com.soldavo.android.bean.WebContent;
import com.soldavo.android.bean.graphql.v2.Filter;
import com.soldavo.android.bean.graphql.v2.FilterType;
import com.soldavo.android.bean.v4.TitleListItem;

import java.util.List;
import java.util.Map;

public interface BrowseSeriesController extends Controller<BrowseSeriesController.Callback> {

    interface Callback {

        /**
         * offline is reported as a flag separate from the error code.
         */
        void onFailure(String errorCode, boolean offline);
        /**
         * Takes the same parameters as onBookSeriesResults: the series id, kind, two flags, the
         * items, the filter map and the screen number.
         */
        void onUnauthenticatedBookSeriesResults(String seriesId, Kind kind, boolean defaultAction, boolean cursor, List<SeriesTitleListItem> someSeriesTitleListItems, Map<FilterType, Filter> someFilters, int screenNumber);
        /**
         * Comic series callbacks carry the recent, collected edition, issue and special edition
         * titles, in that order.
         */
        void onUnauthenticatedComicSeries(Series series, boolean fromServer, boolean saveSeries, List<TitleListItem> recent, List<TitleListItem> collectedEditions, List<TitleListItem> issues, List<TitleListItem> specialEditions);
        /**
         * Matches onGenericSeriesResults but takes a KindName, not the Kind used by the
         * book-series callbacks.
         */
        void onUnauthenticatedGenericSeriesResults(String seriesId, KindName kindName, boolean defaultAction, boolean cursor, List<TitleListItem> someTitleListItems, Map<FilterType, Filter> someFilters, int screenNumber);
        void onComicSeries(Series series, boolean fromServer, boolean saveSeries, List<TitleListItem> recent, List<TitleListItem> collectedEditions, List<TitleListItem> issues, List<TitleListItem> specialEditions);
        void onBookSeriesResults(String seriesId, Kind kind, boolean defaultAction, boolean cursor, List<SeriesTitleListItem> someSeriesTitleListItems, Map<FilterType, Filter> someFilters, int screenNumber);
        void onGenericSeriesResults(String seriesId, KindName kindName, boolean defaultAction, boolean cursor, List<TitleListItem> someTitleListItems, Map<FilterType, Filter> someFilters, int screenNumber);
        /**
         * A successful borrow also carries a TutorialType, whose values include NONE.
         */
        void onBorrowSuccessful(SeriesTitleListItem seriesTitleListItem, TutorialType tutorialType);
        /**
         * Borrow, hold and request failures share one shape: the item, an ErrorResponse and an
         * error code string.
         */
        void onBorrowFailed(SeriesTitleListItem seriesTitleListItem, ErrorResponse errorResponse, String errorCode);
        void onHoldSuccessful(SeriesTitleListItem seriesTitleListItem);
        void onHoldFailed(SeriesTitleListItem seriesTitleListItem, ErrorResponse errorResponse, String errorCode);
        void onTitleRequestSuccessful(SeriesTitleListItem seriesTitleListItem);
        void onTitleRequestFailed(SeriesTitleListItem seriesTitleListItem, ErrorResponse errorResponse, String errorCode);
        void onTermsOfUseAlreadyAccepted();
        void onDisplayTermsOfUse(long contentId, WebContent someWebContent, int tou);
        void hideTermsDialog();
        /**
         * The callback receives the resulting favorite state as a boolean.
         */
        void onUpdateFavoriteSuccess(boolean isFavoriteResult);
        void onUserAccountLocked();
    }
}
