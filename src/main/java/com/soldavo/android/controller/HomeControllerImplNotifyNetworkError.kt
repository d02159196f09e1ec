package com.soldavo.android.controller

import kotlinx.coroutines.CoroutineScope

/**
 * The nullable Unit return tells whether a callback was notified or absent.
 */
class HomeControllerImplNotifyNetworkError(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Unit? {

    // Yields null when no callback is attached.
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return controller.callback?.onNetworkError()
    }
}
