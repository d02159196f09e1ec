/*
 * Declares patron calls: paged history, favorites, favoriting series and titles, recommended
 * titles filtered by availability type or in the legacy form, password reset by email, a review
 * check, profile update, and genre tracking preference.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.Patron;
import com.soldavo.android.bean.PatronData;
import com.soldavo.android.bean.graphql.AvailabilityType;
import com.soldavo.android.bean.v4.Favorites;
import com.soldavo.android.bean.v4.HistoryTitleListItem;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface PatronWS
{
    ServerResponse<List<HistoryTitleListItem>> getHistory(int page, int fetch);

    @Deprecated
    ServerResponse<Favorites> getFavorites();

    ServerResponse<Void> favoriteSeries(Long id, boolean favorite);

    ServerResponse<Void> favoriteTitle(Long id, boolean favorite);

    ServerResponse<List<TitleListItem>> getRecommendedTitles(Long id, int size, AvailabilityType type);

    ServerResponse<List<TitleListItem>> getLegacyRecommendedTitles(Long id, int size);

    ServerResponse<Void> resetPassword(String email);

    ServerResponse<Boolean> shouldReview();

    ServerResponse<Patron> update(PatronData patronData);

    ServerResponse<Void> updateGenrePreference(Long id, boolean track);
}
