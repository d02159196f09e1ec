/*
 * Declares catalogue calls keyed by a kind ID, returning its genres, its promos, and its featured,
 * top, new and all titles.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.v4.Promo;
import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface KindsWS
{
    ServerResponse<List<Genre>> getGenres(Long kindId);

    /**
     * Featured and top lists take maxResults and fetch, while new and all titles page by offset
     * and limit instead.
     */
    ServerResponse<List<TitleListItem>> getFeaturedTitles(Long kindId, int maxResults, int fetch);

    ServerResponse<List<TitleListItem>> getTopTitles(Long kindId, int maxResults, int fetch);

    ServerResponse<List<TitleListItem>> getNewTitles(Long kindId, int offset, int limit);

    ServerResponse<List<TitleListItem>> getAllTitles(Long kindId, int offset, int limit);

    ServerResponse<List<Promo>> getPromos(Long kindId);
}
