/*
 * Declares genre calls: fetching one genre by ID and listing its titles one page at a time by
 * offset, limit and sort option.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface GenreWS
{
    ServerResponse<Genre> getGenre(Long genreId);

    ServerResponse<List<TitleListItem>> getTitlesForGenre(Long genreId, int offset, int limit, SortOption sortOption);
}
