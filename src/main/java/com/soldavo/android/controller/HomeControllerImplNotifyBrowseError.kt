package com.soldavo.android.controller

import com.soldavo.android.R
import kotlinx.coroutines.CoroutineScope
import com.soldavo.android.service.FrameworkService

class HomeControllerImplNotifyBrowseError(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val callback = controller.callback
        // With no callback attached nothing happens, and the error string is looked up only when a
        // callback exists.
        if (callback != null) {
            val string = (controller.frameworkService as FrameworkService).getString(R.string.generic_error)
            callback.onSyncError(string)
        }
    }
}
