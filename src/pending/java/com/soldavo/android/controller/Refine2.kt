package com.soldavo.android.controller

 class Refine2(
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val filters: Map<Any, Any>,
   private  val page: Int
) {
    operator fun invoke() {
        // Same empty-result report as Refine1Result, with the given filters and page.
        controller.callback?.onResults(
            emptyList(),
            controller.isBorrowed,
            filters,
            page,
            controller.itemsPerRow
        )
    }
}
