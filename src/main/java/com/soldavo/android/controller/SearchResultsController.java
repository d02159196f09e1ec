package com.soldavo.android.controller;

import android.os.Bundle;

import java.util.Map;

public interface SearchResultsController extends Controller {

    void initialize(Bundle bundle);

    /**
     * Filters are keyed by filter name.
     */
    void refine(int page, Map<String, Object> filters);

    void searchResultsForTrendingSearch(String trendingSearch);
}
