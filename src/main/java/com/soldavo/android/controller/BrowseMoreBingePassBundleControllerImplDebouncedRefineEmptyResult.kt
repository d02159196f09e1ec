/*
 * Builds a deferred call that gives the controller's callback an empty result list, with the
 * borrowed flag and items-per-row read from the controller when invoked; nothing is sent without a
 * callback.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType

 class BrowseMoreBingePassBundleControllerImplDebouncedRefineEmptyResult(
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val filters: Map<FilterType, Filter>,
   private  val page: Int
) {
    operator fun invoke() {
        // Reports an empty page, keeping the given filters and page number.
        controller.callback?.onResults(
            emptyList(),
            controller.isBorrowed,
            filters,
            page,
            controller.itemsPerRow
        )
    }
}
