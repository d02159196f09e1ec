/*
 * Declares collection calls: fetching one collection by ID and listing its titles one page at a
 * time by offset, limit and sort option.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface CollectionWS
{
    ServerResponse<Collection> getCollection(Long collectionId);

    ServerResponse<List<TitleListItem>> getTitlesForCollection(Long collectionId, int offset, int limit, SortOption sortOption);
}
