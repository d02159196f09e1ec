/*
 * Suspend block telling the controller's callback that the terms of use were already accepted; it
 * yields null without a callback.
 */
package com.soldavo.android.controller

import kotlinx.coroutines.CoroutineScope

class HomeControllerImplNotifyTermsAlreadyAccepted(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return controller.callback?.onTermsOfUseAlreadyAccepted()
    }
}
