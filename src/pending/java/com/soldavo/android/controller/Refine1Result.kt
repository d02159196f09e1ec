package com.soldavo.android.controller

 class Refine1Result(
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val filters: Map<Any, Any>,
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
