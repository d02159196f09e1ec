/*
 * Wraps a filter map and page number so that invoking reports no results for them. The borrowed
 * flag and items-per-row come from the controller at invoke time, not at construction.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType

 class BrowseMoreBingePassBundleControllerImplRefineEmptyResult(
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val filters: Map<FilterType, Filter>,
   private  val page: Int
) {
    /**
     * A null callback skips the report silently.
     */
    operator fun invoke() {
        // Same empty-result report as BrowseMoreBingePassBundleControllerImplDebouncedRefineEmptyResult,
        // with the given filters and page.
        controller.callback?.onResults(
            emptyList(),
            controller.isBorrowed,
            filters,
            page,
            controller.itemsPerRow
        )
    }
}
