package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

/**
 * Looks up a single genre by its id.
 */
public interface GenreWS
{
    ServerResponse<Genre> getGenre(Long genreId);
}
