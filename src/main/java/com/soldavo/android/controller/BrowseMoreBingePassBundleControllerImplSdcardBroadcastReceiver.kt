/*
 * Receives broadcasts and, for any intent, tells the controller's callback that the SD card
 * changed. The intent's action and extras are ignored.
 */
package com.soldavo.android.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldavo.android.util.launchUICoroutine

class BrowseMoreBingePassBundleControllerImplSdcardBroadcastReceiver(
    private val controller: BrowseMoreBingePassBundleControllerImpl
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The callback runs inside launchUICoroutine, not directly in onReceive.
        launchUICoroutine {
            controller.callback?.onSDCardChanged()
        }
    }
}
