package com.soldavo.android.ui;

import com.soldavo.android.bean.SearchSuggestion;

import java.util.List;

/**
 * Receives trending search strings and search suggestions once loaded.
 */
public interface SearchView {
  void onTrendingSearchesLoaded(List<String> trendingSearches);
  void onSearchSuggestionsLoaded(List<SearchSuggestion> searchSuggestions);
}
