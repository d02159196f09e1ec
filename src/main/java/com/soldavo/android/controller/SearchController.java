/*
 * Fetches suggestions for typed text and the trending searches. Each is answered through its own
 * Callback method with a list.
 */
package com.soldavo.android.controller;

import com.soldavo.android.bean.SearchSuggestion;

import java.util.List;

public interface SearchController extends Controller {

    void fetchSearchSuggestions(String search);

    void fetchTrendingSearches();

    interface Callback {
        void onSearchSuggestions(List<SearchSuggestion> searchSuggestions);

        void onTrendingSearches(List<String> trendingSearches);
    }
}
