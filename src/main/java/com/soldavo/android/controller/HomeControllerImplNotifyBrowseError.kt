package com.soldavo.android.controller

import com.soldavo.android.R
import kotlinx.coroutines.CoroutineScope

class HomeControllerImplNotifyBrowseError(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val callback = controller.callback
        // With no callback attached nothing happens, and the error string is looked up only when a
        // callback exists.
        if (callback != null) {
            callback.onSyncError(controller.frameworkService.getString(R.string.generic_error))
        }
    }
}
