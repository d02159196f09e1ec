/*
 * initialize reads start state from a Bundle, and refine requests a page narrowed by type-keyed
 * filters. searchResultsForTrendingSearch searches for a chosen trending term.
 */
package com.soldavo.android.controller;

import android.os.Bundle;

import com.soldavo.android.bean.graphql.v2.Filter;
import com.soldavo.android.bean.graphql.v2.FilterType;

import java.util.Map;

public interface SearchResultsController extends Controller {

    void initialize(Bundle bundle);

    /**
     * Filters are keyed by filter type.
     */
    void refine(int page, Map<FilterType, Filter> filters);

    void searchResultsForTrendingSearch(String trendingSearch);
}
