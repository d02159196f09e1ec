/*
 * Declares search calls: a first page of results for a query and search type, and further pages of
 * titles from a given href.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.GenericSearchResults;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface SearchWS
{
    ServerResponse<GenericSearchResults> search(String query, String searchType, int page, int fetch);

    ServerResponse<List<TitleListItem>> fetchMoreSearchResults(String href, String searchType, int page, int fetch);

    /**
     * Sends a metric for a chosen trending suggestion, while getTrendingSearches lists up to max
     * trending searches.
     */
    ServerResponse<Void> sendTrendingSearchMetric(String suggestion);

    ServerResponse<List<String>> getTrendingSearches(Integer max);
}
