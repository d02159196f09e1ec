/*
 * Declares publisher calls: fetching one publisher by ID and listing its titles one page at a time
 * by offset, limit and sort option.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.Publisher;
import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface PublisherWS {
    ServerResponse<Publisher> getPublisher(Long publisherId);

    ServerResponse<List<TitleListItem>> getTitlesForPublisher(Long publisherId, int offset, int limit, SortOption sortOption);
}
