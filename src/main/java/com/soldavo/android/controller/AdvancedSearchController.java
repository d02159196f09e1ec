package com.soldavo.android.controller;

/**
 * Adds to Controller only the Callback through which the advanced search filters are reported.
 */
public interface AdvancedSearchController extends Controller {

    interface Callback {
        void onAdvancedSearchDataLoaded(com.soldavo.android.bean.graphql.AdvanceSearchFilters filters);

        void onAdvanceSearchDataLoadFailed(String error);
    }

}
