/*
 * Suspend block telling the controller's callback that the user account is locked; it ignores the
 * scope argument.
 */
package com.soldavo.android.controller

import kotlinx.coroutines.CoroutineScope

class HomeControllerImplNotifyAccountLocked(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return controller.callback?.onUserAccountLocked()
    }
}
