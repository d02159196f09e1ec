/*
 * Passes one content item's download state to the controller's callback, if one is set, with the
 * middle flag always true.
 */
package com.soldavo.android.controller

 class BrowseMoreBingePassBundleControllerImplNotifyNoDownloadStatus(
   private  val controller: BrowseMoreBingePassBundleControllerImpl,
   private  val contentId: Long,
   private  val downloaded: Boolean
) {
    operator fun invoke() {
        controller.callback?.onNoDownloadStatus(contentId, true, downloaded)
    }
}
