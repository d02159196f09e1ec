/*
 * Suspend block that hands the loaded items and the estEnabled flag, unchanged, to the
 * controller's callback; nothing happens without a callback.
 */
package com.soldavo.android.controller

import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope

class HomeControllerImplNotifyBrowseDataLoaded(
    val controller: HomeControllerImpl,
    val items: ArrayList<*>,
    val estEnabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        controller.callback?.onDataLoaded(items, estEnabled)
    }
}
