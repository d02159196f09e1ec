/*
 * Adds to Controller a Callback that receives category search data together with the query it
 * answers.
 */
package com.soldavo.android.controller;

import com.soldavo.android.bean.SearchCategoriesData;

public interface CategoriesSearchResultsController extends Controller {

    interface Callback {
        void onSearchResults(SearchCategoriesData data, String query);
    }
}
