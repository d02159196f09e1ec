/*
 * Declares artist calls: fetching a profile, setting or clearing it as a favorite, and listing its
 * titles from an offset.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.v4.ArtistProfile;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface ArtistWS
{
    ServerResponse<ArtistProfile> getArtist(Long artistId);

    ServerResponse<Void> favoriteArtist(Long id, boolean favorite);

    ServerResponse<List<TitleListItem>> getTitlesForArtist(Long artistId, int offset);
}
