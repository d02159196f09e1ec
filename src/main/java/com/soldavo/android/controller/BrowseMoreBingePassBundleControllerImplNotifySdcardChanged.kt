/*
 * Tells the controller's callback, if one is set, that the SD card changed.
 */
package com.soldavo.android.controller

 class BrowseMoreBingePassBundleControllerImplNotifySdcardChanged(
   private  val controller: BrowseMoreBingePassBundleControllerImpl
) {
    operator fun invoke() {
        controller.callback?.onSDCardChanged()
    }
}
