/*
 * Search screen contract that receives trending searches and search suggestions once loaded, along
 * with the authentication and app-version errors from its parent listeners.
 */
package com.soldavo.android.ui;

import com.soldavo.android.bean.SearchSuggestion;
import com.soldavo.android.ui8.AppVersionErrorListener;

import java.util.List;

public interface SearchView extends AuthenticationErrorListener, AppVersionErrorListener {
  void onTrendingSearchesLoaded(List<String> trendingSearches);
  void onSearchSuggestionsLoaded(List<SearchSuggestion> searchSuggestions);
}
